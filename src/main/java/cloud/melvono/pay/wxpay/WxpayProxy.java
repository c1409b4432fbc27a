/*
 * Starts a WeChat Pay payment from an Activity and reports its outcome. The constructor registers
 * an IWXAPI under the appId from the AData parameters and passes the Activity's intent to it, with
 * this object as the event handler. It then builds a PayReq from the same parameters and sends it.
 * When the SDK calls onResp, the outcome becomes an AResult that is handed to the OnResult given
 * to the constructor.
 */
package cloud.melvono.pay.wxpay;

import android.app.Activity;
import android.util.Log;

import cloud.melvono.api.callback.OnResult;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxpayProxy implements IWXAPIEventHandler {
    private OnResult onResult;
    public WxpayProxy(Activity activity,AData param, OnResult result){
        onResult=result;
        IWXAPI api= WXAPIFactory.createWXAPI(activity,null);
        api.registerApp(param.getString("appId"));
        api.handleIntent(activity.getIntent(),this);

        PayReq req = new PayReq();
        req.appId = param.getString("appId");
        req.partnerId = param.getString("partnerId");
        req.prepayId = param.getString("prepayId");
        // Fixed package value used by WeChat Pay app payments, unlike the other fields, which come
        // from the server-side parameters.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = param.getString("nonceStr");
        req.timeStamp = param.getString("timeStamp");
        req.extData = param.getString("extdata");
        req.signType=param.getString("signType");
        req.sign = param.getString("paySign");
        // The checkArgs and sendReq results are only logged, so a failed send never reaches
        // onResult.
        Log.i("@check",String.valueOf(req.checkArgs()));
        Log.i("@result", String.valueOf(api.sendReq(req)));
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("wxpay<==",baseResp.toString());
        AResult res=new AResult();
        // The inner if binds to this one, so onResult always runs; it gets a default AResult
        // unless a pay response failed, in which case code 301 and the SDK's errStr are set.
        if(baseResp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX)
            if(baseResp.errCode!=BaseResp.ErrCode.ERR_OK){
                res.setRemark(baseResp.errStr);
                res.setCode(301);
            }
        onResult.onResult(res);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
