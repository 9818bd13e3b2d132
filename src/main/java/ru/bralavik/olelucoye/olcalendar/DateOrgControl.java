/*
 * Compound calendar cell that inflates its layout into itself, showing a day number and three
 * colored status bars. The date text also serves as storage: setDateText shows 0 as blank, and
 * getDateText reads blank back as 0.
 */
package ru.bralavik.olelucoye.olcalendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DateOrgControl extends FrameLayout {
	
	private ImageView status1;
	private ImageView status2;
	private ImageView status3;
    private TextView tvDate;		
    LinearLayout llmain;

    public DateOrgControl(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initControl();
    }

    public DateOrgControl(Context context, AttributeSet attrs) {
      super(context, attrs);
      initControl();
    }

    public DateOrgControl(Context context) {
      super(context);
      initControl();
    }
    
    /**
     * The context must be an Activity, because its layout inflater is used; the inflated views are
     * attached to this frame.
     */
    private void initControl() {
      ((Activity) getContext()).getLayoutInflater().inflate(R.layout.date_org_control, this);
      tvDate = (TextView) findViewById(R.id.tvDate);
      llmain = (LinearLayout) findViewById(R.id.llmain);
      status1 = (ImageView) findViewById(R.id.status1);
      status2 = (ImageView) findViewById(R.id.status2);
      status3 = (ImageView) findViewById(R.id.status3);
    }
    public void setDateText(int valDate){
    	// 0 marks an empty cell and is shown as blank text.
    	if (valDate==0)tvDate.setText("");
		else	tvDate.setText(Integer.toString(valDate));
	}
	/**
	 * The value goes to setBackgroundColor, so it is an ARGB color, not a resource id.
	 */
	public void setStatus1(int status_id){
    	status1.setBackgroundColor(status_id);
	}
	public void setStatus2(int status_id){
		status2.setBackgroundColor(status_id);
	}
	public void setStatus3(int status_id){
		status3.setBackgroundColor(status_id);
	}
	public void setSizeFont(int size){
		// The size is in raw pixels, not scaled units.
		tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	public void setTextColor(int color){
		tvDate.setTextColor(color);
	}
	public void setViewBack(int color){
		tvDate.setBackgroundColor(color);
	}
	public void setSizeView(int size){
		tvDate.setWidth(size);
	}
	/**
	 * Color 0 is fully transparent, so this hides the status bars and the cell background along
	 * with the number.
	 */
	public void Clear(){
		tvDate.setText("");
		status1.setBackgroundColor(0);
		status2.setBackgroundColor(0);
		status3.setBackgroundColor(0);
		tvDate.setBackgroundColor(0);
	}
	/**
	 * Blank text gives 0; any other text is parsed as an int.
	 */
	public int getDateText(){
		int result;
    	if(tvDate.getText().toString().equals("")) result=0;
    	else result = Integer.parseInt(tvDate.getText().toString());
    	return result;
	}
}
