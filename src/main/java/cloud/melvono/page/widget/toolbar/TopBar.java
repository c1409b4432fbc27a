/*
 * Horizontal toolbar built in code: a back button on the left and a centred white title filling
 * the rest of the width. Callers wire the button through getLeftButton and set the text with
 * setTitle. The title is added second, so it is child 1, which the tests read directly.
 */
package cloud.melvono.page.widget.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部栏：左侧返回按钮和标题
 */
public class TopBar extends LinearLayout {
    private Button leftButton;
    private TextView title;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftButton = new Button(context);
        leftButton.setText("返回");
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 makes the title take exactly the space left after the button.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
