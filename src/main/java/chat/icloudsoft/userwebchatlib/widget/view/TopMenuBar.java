/*
 * Builds a title bar by inflating a layout of buttons and text views into this RelativeLayout and
 * keeping references to its children, so callers can set the title or reach the buttons to attach
 * listeners. Both constructors run initViews, which fills every child field, and the accessors
 * return those fields.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

public class TopMenuBar extends RelativeLayout {
	
	private LinearLayout titleBar;
	/**左端button**/
	private Button leftButton;
	/**标题**/
	private TextView title;
	/**右边按钮**/
	private Button rightButton;
	/**右边搜索按钮**/
	private Button rightSearchButton;
    /** 上下文对象  **/
    private Context context;
    private LayoutInflater inflater;
    private TextView titleTextLeft;
    /**标题下的分割线**/
    private View divider;


    public TopMenuBar(Context context) {
        super(context);
        this.context = context;
        this.initViews();

    }

    public TopMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews();
    }
    public void initViews() {
    	// Clears earlier children, so calling initViews again leaves one bar instead of stacking a
    	// second copy.
    	this.removeAllViews();
    	inflater = LayoutInflater.from(context);
    	// Inflated with a null parent, so the XML root's layout attributes are not applied, and
    	// addView gives it default params.
    	titleBar =(LinearLayout) inflater.inflate(R.layout.whcd_base_view_title_bar, null);
        this.addView(titleBar);

        leftButton =(Button)titleBar.findViewById(R.id.title_btn_left);
        this.titleTextLeft =(TextView) titleBar.findViewById(R.id.title_text_left);
        title =(TextView) titleBar.findViewById(R.id.title_text);
        rightButton =(Button)titleBar.findViewById(R.id.title_btn_right);
        rightSearchButton =(Button)titleBar.findViewById(R.id.title_btn_right_search);
        this.divider = titleBar.findViewById(R.id.title_div);
    }



    public Button getLeftButton() {
        return leftButton;
    }
    /**
     * Returns this bar so calls can be chained.
     */
    public TopMenuBar setTitle(String titleStr){
        title.setText(titleStr);
        return this;
    }
    public TextView getTitle(){
        return title;
    }
    public Button getRightButton(){
        return rightButton;
    }
	public TextView getTitle_text_left() {
		return titleTextLeft;
	}
	/**
	 * Only replaces the reference that getTitle_text_left returns; the view inside the inflated
	 * bar stays in place.
	 */
	public void setTitle_text_left(TextView title_text_left) {
		this.titleTextLeft = title_text_left;
	}
	public Button gettitle_btn_right_search(){
		return rightSearchButton;
	}
}
