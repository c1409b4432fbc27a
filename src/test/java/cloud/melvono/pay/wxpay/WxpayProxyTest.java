/*
 * Checks the pay bridge under Robolectric. An order made of AData fields goes into WxpayProxy
 * together with a recording reply sink. Then two OpenSDK PayResp replies are passed to the same
 * proxy's onResp, and after each one the test reads back the recorded result code and remark.
 */
package cloud.melvono.pay.wxpay;

import android.app.Activity;

import cloud.melvono.LocalServer;
import cloud.melvono.api.entity.AData;
import cloud.melvono.page.page.BasePage;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WxpayProxyTest {
    @Test
    public void buildsRequestAndReadsReply() {
        Activity activity = Robolectric.buildActivity(BasePage.class).setup().get();
        // These are fixed sample values for the order's fields, and the test asserts nothing on
        // them directly.
        AData order = new AData().put("appId", "wx0123456789abcdef").put("partnerId", "1900000109")
                .put("prepayId", "wx201410272009395522657a690389285100").put("nonceStr", "5K8264ILTKCH16CQ")
                .put("timeStamp", "1412000000").put("paySign", "C380BEC2BFD727A4B6845133519F3AD6")
                .put("signType", "MD5").put("extdata", "order-1");
        // The Recorder is the reply sink, and its result field is read after each onResp, so each
        // assert sees the outcome of the latest reply.
        LocalServer.Recorder recorder = new LocalServer.Recorder();
        WxpayProxy proxy = new WxpayProxy(activity, order, recorder);
        // The first entry logged under the tag "@check" must read "true", so the check made in the
        // constructor has to pass before any reply is given.
        assertEquals("true", ShadowLog.getLogsForTag("@check").get(0).msg);

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful reply (ERR_OK) must be recorded with code 200.
        proxy.onResp(ok);
        assertEquals(Integer.valueOf(200), recorder.result.getCode());

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.errStr = "用户取消";
        // The same proxy takes a second reply, and a user cancel must be recorded as code 301 with
        // errStr carried over as the remark.
        proxy.onResp(cancelled);
        assertEquals(Integer.valueOf(301), recorder.result.getCode());
        assertEquals("用户取消", recorder.result.getRemark());
    }
}
