/*
 * Builds the content of a custom alert dialog inside a given Window. Callers first store the
 * title, icon, message, custom view and button texts and messages through the setters, then call
 * setupContent, which sets window flags and layout and runs setupView to fill or hide each panel
 * from those stored values. A button click sends the message stored for that button through the
 * handler and dismisses the dialog. Only setTitle and setMessage also update views that already
 * exist; the other setters take effect only when called before setupContent.
 */
package com.ixvatra.security.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;

/**
 * 警告对话框控制类，用来控制对话框的外观和行为。
 * @see android.app.AlertDialog
 */
public final class MyAlertController {
    private final Context context;
    final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private View customTitleView;
    private View customView;
    private boolean customTitleEnabled;

    private Drawable icon;

    /**
     * Button views and the messages sent on their clicks; the views stay null until setupView
     * looks them up, and setButton sets the messages.
     */
    Button positiveButton;
    private CharSequence positiveButtonText;
    Message positiveButtonMessage;
    Button negativeButton;
    private CharSequence negativeButtonText;
    Message negativeButtonMessage;
    Button neutralButton;
    private CharSequence neutralButtonText;
    Message neutralButtonMessage;

    ListView listView;

    private TextView titleView;
    private TextView messageView;

    private ScrollView scrollView;
    
    Handler handler;

    private boolean hasCustomPadding;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    
    ListAdapter listAdapter;
    int checkedItem;
    
    /**
     * 构造<code>MyAlertController</code>对象。
     * @param context    上下文。	
     * @param dialog     <code>DialogInterface</code>接口对象。
     * @param window     <code>Window</code>对象。
     */
    public MyAlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        dialogInterface = dialog;
        this.window = window;
        // The handler is the target of the messages setButton builds from a listener, so clicks
        // reach those listeners through it.
        handler = new DialogHandler(dialog);
        checkedItem = -1;
    }

    /**
     * 检查<code>view</code>是否是一个文本编辑器。
     * @param view    需要检查的<code>view</code>。
     * @return        如果view是一个文本编辑器返回<code>true</code>，否则为<code>false</code>。
     */
    private static boolean containsTextEditor(View view) {
        // Checks the view itself first, then its children from the last one back, descending into
        // nested groups; the first editor found ends the search. A group with no children, or any
        // other view that is not an editor, gives false.
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int children = vg.getChildCount();
            do
                if (children <= 0) {
                    return false;
                }
            while (!containsTextEditor(vg.getChildAt(--children)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击事件监听。
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View view) {

            Message messageInfo;
            // A copy of the stored message is sent, leaving the original usable for later clicks,
            // since a delivered message is recycled. A button with no message still dismisses the
            // dialog.
            if (view == positiveButton && positiveButtonMessage != null) {
            	messageInfo = Message.obtain(positiveButtonMessage);
            } else if (view == negativeButton && negativeButtonMessage != null) {
            	messageInfo = Message.obtain(negativeButtonMessage);
            } else if (view == neutralButton && neutralButtonMessage != null) {
            	messageInfo = Message.obtain(neutralButtonMessage);
            } else {
            	messageInfo = null;
            }

            if (messageInfo != null) {
            	messageInfo.sendToTarget();
            }

            // Clicks from any other view return here without dismissing.
            if (view != positiveButton && view != negativeButton && view != neutralButton) {
                return;
            }
            dialogInterface.dismiss();     
        }
    };

    /**
     * 安装内容。
     */
	public void setupContent() {
        // 请求特性。
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// 如果自定义view中没有文本编辑器，设置输入法标志。
		if (customView == null || !containsTextEditor(customView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
        // 设置内容窗口。
		window.setContentView(R.layout.my_alert_dialog);
		
		// Screen density is only read and logged; it does not change the layout.
		DisplayMetrics metrics = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.v("density", String.valueOf(metrics.density));
		
		// 设置居中显示。
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
		
		setupView();
	}

	/**
	 * Reads the fields stored by the setters once, so button texts, icon, custom title or custom
	 * view set afterwards do not show.
	 */
	private void setupView() {
		boolean hasButtons = false;
		LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);

        // 设置消息区的"message"。
		scrollView = (ScrollView) window.findViewById(R.id.scrollView);
		// The scroll view is kept out of focus traversal; onKeyDown and onKeyUp still forward key
		// events to it so the message can scroll.
		scrollView.setFocusable(false);
		messageView = (TextView) window.findViewById(R.id.message);
		if (messageView != null && message != null) {
			messageView.setText(message);
        } else {
			if (messageView != null) {
				messageView.setVisibility(View.GONE);
				scrollView.removeView(messageView);

                // With no message but a list, the list takes the scroll view's place at full size,
                // and the content panel gets height 0 with weight 1 so it fills the space the
                // other panels leave. With neither, the whole content panel is hidden.
                if (listView != null) {
                	contentPanel.removeView(window.findViewById(R.id.scrollView));
                    contentPanel.addView(listView, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                	contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                			ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
                } else {
                	contentPanel.setVisibility(View.GONE);
                }
            }
        } 

		// Bit flags of the visible buttons: 1 positive, 2 negative, 4 neutral. A button whose text
		// is null or empty is hidden. Example: only a negative text gives 2, which centers the
		// negative button; texts for positive and neutral give 5, and nothing is centered.
		int whichButtons = 0;
		positiveButton = (Button) window.findViewById(R.id.button1);
		positiveButton.setOnClickListener(buttonClickListener);
         if (TextUtils.isEmpty(positiveButtonText)) {
             positiveButton.setVisibility(View.GONE);
         } else {
             positiveButton.setText(positiveButtonText);
             positiveButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 1;
         }
		negativeButton = (Button) window.findViewById(R.id.button2);
		negativeButton.setOnClickListener(buttonClickListener);
         if (TextUtils.isEmpty(negativeButtonText)) {
             negativeButton.setVisibility(View.GONE);
         } else {
             negativeButton.setText(negativeButtonText);
             negativeButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 2;
         }
		neutralButton = (Button) window.findViewById(R.id.button3);
		neutralButton.setOnClickListener(buttonClickListener);
         if (TextUtils.isEmpty(neutralButtonText)) {
             neutralButton.setVisibility(View.GONE);
         } else {
             neutralButton.setText(neutralButtonText);
             neutralButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 4;
         }
         
         // 居中对齐
         if (whichButtons == 0x01) {
             centerButton(positiveButton);
         } else if (whichButtons == 0x02) {
             centerButton(negativeButton);
         } else if (whichButtons == 0x04) {
             centerButton(neutralButton);
         }
         // With no visible button the whole button panel is hidden below.
         hasButtons = whichButtons != 0;

         LinearLayout topPanel = (LinearLayout) window.findViewById(R.id.topPanel);
         
		 // The styled attributes are obtained from the platform AlertDialog styleable and recycled
		 // at the end of this method.
		 TypedArray typedArray = context.obtainStyledAttributes(null, com.android.internal.R.styleable.AlertDialog,
                 android.R.attr.alertDialogStyle, 0);
         // A custom title view replaces the default title template entirely, so the title and icon
         // are ignored when it is set. Without one, an empty title hides the whole top panel, and
         // the icon is shown only beside a non-empty title.
         final boolean customTitleLoaded = customTitleView != null;
         boolean hasTitle = false;
         if (customTitleLoaded) {
             // 添加标题头
             LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                     ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             topPanel.addView(customTitleView, lp);
             window.findViewById(R.id.title_template).setVisibility(View.GONE);
         } else {
        	 hasTitle = !TextUtils.isEmpty(title);
        	 if (hasTitle) {
        		 titleView = (TextView) window.findViewById(R.id.alertTitle);
        		 titleView.setText(title);
        		 ImageView iconView = (ImageView) window.findViewById(R.id.icon);
        		 if (icon != null) {
        			 iconView.setImageDrawable(icon);
        		 } else {
        			 iconView.setVisibility(View.GONE);
        		 }
        	 } else {
        		 // 清除标题
        		 window.findViewById(R.id.title_template).setVisibility(View.GONE);
        		 topPanel.setVisibility(View.GONE);
        	 }
         }
            
         // check to see if we need to show the button panel
         View buttonPanel = window.findViewById(R.id.buttonPanel);
         if (!hasButtons) {
             buttonPanel.setVisibility(View.GONE);
         }
            
         // The custom view fills the custom frame; padding is applied only when it was given
         // through the five-argument setView.
         if (customView != null) {
            FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
            FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom_view);
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
             if (hasCustomPadding) {
                 custom.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
             }
                
            // Together with a list, the custom panel's weight drops to 0 so the list's weighted
            // content panel takes the spare height.
            if (listView != null) {
            	((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
            }
         } else {
             FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
             customPanel.setVisibility(View.GONE);
         }
            
         typedArray.recycle();
	}
	
    /**
     * 设置标题。
     * @param title 标题。
     */
	public void setTitle(CharSequence title) {
		// Updates the title view directly once setupView has created it; before that the text is
		// only stored.
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

    /**
     * 设置标题图标，标题显示时显示在标题左边。
     * @param icon 图标，null 为无图标。
     */
	public void setIcon(Drawable icon) {
		// Stored only; it appears only if set before setupContent and only next to a non-empty
		// default title.
		this.icon = icon;
	}

    /**
     * 设置自定义标题。
     * @param customTitleView   自定义标题的<code>view</code>。
     */
	public void setCustomTitle(View customTitleView) {
		// Stored only; when set before setupContent it replaces the default title, icon included.
		this.customTitleView = customTitleView;
	}

    /**
     * 设置消息。
     * @param message    消息。
     */
	public void setMessage(CharSequence message) {
		// Like setTitle, it also updates the message view once it exists, but it does not bring
		// back a message view that setupView already hid for lack of a message.
		this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
	}

	/**
     * 设置自定义<code>view</code>。
     * @param view    需要设置的<code>view</code>。
     */
	public void setView(View view) {
		// Clears the padding flag so padding from an earlier five-argument call is not applied to
		// this view.
		customView = view;
		hasCustomPadding = false;
	}

    /**
     * 设置自定义view。
     * @param view       自定义的view。
     * @param paddingLeft 填充数据的左边。
     * @param paddingTop 填充数据的上边。
     * @param paddingRight 填充数据的右边。
     * @param paddingBottom 填充数据的低边。
     */
	public void setView(View view, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		// The padding goes to the custom frame in setupView, not to the view itself.
		customView = view;
		hasCustomPadding = true;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

    /**
     * Set a message to be sent when a button is pressed.
     * 
     * @param whichButton Which button to set the message for, can be one of
     *            {@link DialogInterface#BUTTON_POSITIVE},
     *            {@link DialogInterface#BUTTON_NEGATIVE}, or
     *            {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text The text to display in positive button.
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @param msg The {@link Message} to be sent when clicked.
     */
	 public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {

		 // Without an explicit message, the listener is wrapped in a handler message whose what is
		 // the button id and whose obj is the listener. With neither, a click on the button only
		 // dismisses the dialog. Calling again for the same button replaces its text and message.
		 if (msg == null && listener != null) {
			 msg = handler.obtainMessage(whichButton, listener);
		 }
	
		 switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				positiveButtonText = text;
				positiveButtonMessage = msg;
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				negativeButtonText = text;
				negativeButtonMessage = msg;
				break;
		
			case DialogInterface.BUTTON_NEUTRAL:
				neutralButtonText = text;
				neutralButtonMessage = msg;
				break;
		
			// Any id other than the three DialogInterface button constants is rejected.
			default:
				throw new IllegalArgumentException("Button does not exist");
		 }
	 }

    /**
     * Sets whether the dialog title was created by a custom dialog layout (true), or
     * by the default template builder (false).
     * @param state
     */
     public void setCustomTitleEnabled(boolean state) {
         this.customTitleEnabled = state;
     }

     public ListView getListView() {
    	 return listView;
     }
    
    /**
     * Returns the button object associated with the
     * {@link DialogInterface.BUTTON_POSITIVE},
     * {@link DialogInterface.BUTTON_NEGATIVE}, and
     * {@link DialogInterface.BUTTON_NEUTRAL} values. If the dialog doesn't support
     * the supplied button type then null is returned.
     *
     * @param whichButton
     *            one of {@link DialogInterface.BUTTON_POSITIVE},
     *            {@link DialogInterface.BUTTON_NEGATIVE}, or
     *            {@link DialogInterface.BUTTON_NEUTRAL}.
     * @return The button corresponding to the given id or null if such a button
     *         doesn't exist.
     */
    public Button getButton(int whichButton) {
	
	    // Returns null for an unknown id, and for every id before setupView has looked the buttons
	    // up.
	    Button btn = null;
	    switch (whichButton) {
	    	case DialogInterface.BUTTON_POSITIVE:
	    		btn = positiveButton;
	    		break;
	    	case DialogInterface.BUTTON_NEGATIVE:
	    		btn = negativeButton;
	    		break;
	    	case DialogInterface.BUTTON_NEUTRAL:
	    		btn = neutralButton;
	    		break;
	    }
	    return btn;
    }

    public boolean onKeyDown(KeyEvent event) {
        // Both key handlers return false until setupView has found the scroll view; afterwards the
        // scroll view handles the key.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

     
     /**
      * Same title logic as setupView, but it also returns true for a custom title. It
      * returns false only when the default title is empty.
      */
     private boolean setupTitle(LinearLayout topPanel) {
         // Unlike setupView, this leaves the icon view untouched.
         boolean hasTitle = true;

         if (customTitleView != null) {
             // 添加标题头
             LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                     ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             topPanel.addView(customTitleView, lp);
             window.findViewById(R.id.title_template).setVisibility(View.GONE);
         } else {
        	 
        	 hasTitle = !TextUtils.isEmpty(title);
        	 if (hasTitle) {
        		 titleView = (TextView) window.findViewById(R.id.alertTitle);
        		 titleView.setText(title);
        	 } else {
        		 // 清除标题
        		 window.findViewById(R.id.title_template).setVisibility(View.GONE);
        		 topPanel.setVisibility(View.GONE);
        	 }
         }

         return hasTitle;
     }
 
     /**
      * Same message handling as setupView.
      */
     private void setupMessage(LinearLayout contentPanel) {
     	
 		scrollView = (ScrollView) window.findViewById(R.id.scrollView);
 		scrollView.setFocusable(false);
 		messageView = (TextView) window.findViewById(R.id.message);
 		if (messageView != null && message != null) {
 			messageView.setText(message);
         } else {
 			if (messageView != null) {
 				messageView.setVisibility(View.GONE);
 				scrollView.removeView(messageView);

                 if (listView != null) {
                 	contentPanel.removeView(window.findViewById(R.id.scrollView));
                     contentPanel.addView(listView, new LinearLayout.LayoutParams(
                             ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                 	contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                 			ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
                 } else {
                 	contentPanel.setVisibility(View.GONE);
                 }
             }
         }         
     }

     /**
      * Same button handling as setupView. Returns true when at least one button is shown.
      */
     private boolean setupButtons() {
         boolean hasButtons = false;
         int whichButtons = 0;
         positiveButton = (Button) window.findViewById(R.id.button1);
         positiveButton.setOnClickListener(buttonClickListener);
         if (TextUtils.isEmpty(positiveButtonText)) {
             positiveButton.setVisibility(View.GONE);
         } else {
             positiveButton.setText(positiveButtonText);
             positiveButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 1;
         }
         
         negativeButton = (Button) window.findViewById(R.id.button2);
         negativeButton.setOnClickListener(buttonClickListener);
         
         if (TextUtils.isEmpty(negativeButtonText)) {
             negativeButton.setVisibility(View.GONE);
         } else {
             negativeButton.setText(negativeButtonText);
             negativeButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 2;
         }
         
         neutralButton = (Button) window.findViewById(R.id.button3);
         neutralButton.setOnClickListener(buttonClickListener);
         
         if (TextUtils.isEmpty(neutralButtonText)) {
             neutralButton.setVisibility(View.GONE);
         } else {
             neutralButton.setText(neutralButtonText);
             neutralButton.setVisibility(View.VISIBLE);
             whichButtons = whichButtons | 4;
         }

         // 居中对齐
         if (whichButtons == 0x01) {
             centerButton(positiveButton);
         } else if (whichButtons == 0x02) {
             centerButton(negativeButton);
         } else if (whichButtons == 0x04) {
             centerButton(neutralButton);
         }
         
         hasButtons = whichButtons != 0;
         
         return hasButtons;
     }
     
     /**
      * Assumes the button sits in a LinearLayout, since its layout params are cast to that type.
      * It gets horizontal centering and weight 0.5, and the two spacer views beside the buttons
      * are made visible.
      */
     private void centerButton(Button button) {
         LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
         params.gravity = Gravity.CENTER_HORIZONTAL;
         params.weight = 0.5f;
         button.setLayoutParams(params);
         window.findViewById(R.id.leftSpacer).setVisibility(View.VISIBLE);
         window.findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
     }
}
