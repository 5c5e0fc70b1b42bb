/*
 * Builds and shows a full-width sheet dialog pinned to the bottom of the screen, with a title row
 * and a list of tappable text items. The Builder collects the title, items, listener and
 * cancelable flag. Its show() inflates dialog_actionsheet and adds one centered TextView per item
 * to llay_other, each with a background chosen by its position. After the first layout pass it
 * caps the scroll area at ten rows, then wraps the view in an ActionSheetDialog and shows it. An
 * item tap reports its index to the listener before dismissing.
 */
package com.norvara.user.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvara.user.R;

public class ActionSheetDialog {
	/**
	 * Stays null when the constructor gets a null context, so show and dismiss below check it and
	 * do nothing in that case.
	 */
	private Dialog dialog;
	
	public ActionSheetDialog(Context ctx, View view, boolean cancelable, boolean cancedOnTouchOutside) {
		if (ctx == null) {
			return;
		}
		dialog = new Dialog(ctx, R.style.Theme_AppCompat_Dialog);		
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);        
		dialog.setCanceledOnTouchOutside(cancedOnTouchOutside);
		
		Window dialogWindow = dialog.getWindow();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Setting the window width to the display width makes the sheet span the screen, and
		// bottom gravity then anchors it to the lower edge.
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.ActionSheetStyleiOS7);
	}
	
	public void dismiss() {
		// Guarded so dismissing an already hidden dialog is a no-op.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void show() {
		// Guarded so calling show twice does not show it again.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public static interface ItemClickListener {
		/**
		 * 在dialog中的索引
		 * @param which
		 */
		void onItemClick(int which);
	}
	
	public static Builder createBuilder(Context ctx) {
		return new Builder(ctx);
	}


	public static class Builder {
		private Context context;
		private String title;

		private String[]items;
		private ItemClickListener itemClickListener;
		private boolean cancelable = true;
		/**
		 * Assigned only at the end of show(); the click listeners read it when tapped, by which
		 * time it is set.
		 */
		ActionSheetDialog dialog = null;
		
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String t) {
			this.title = t;
			return this;
		}
		
		public Builder setOtherItems(String... items) {
			this.items = items;
			return this;
		}
		
		public Builder setItemClickListener(ItemClickListener listener) {
			this.itemClickListener = listener;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public ActionSheetDialog show() {
			
			View view = View.inflate(context, R.layout.dialog_actionsheet, null); 
			final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_layout);
			final LinearLayout otherLayout = (LinearLayout) view.findViewById(R.id.llay_other);
			
			// The txt_cancel view displays the title string, and tapping it only dismisses without
			// calling the item listener.
			TextView cancel = (TextView) view.findViewById(R.id.txt_cancel);
			cancel.setText(title);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			
			// With null or empty items, both the loop and the height listener are skipped, so the
			// scroll view keeps the height its layout gives it.
			if (items != null && items.length != 0) {
				for (int i = 0; i < items.length; i++) {
					TextView tvOther = new TextView(context);
					tvOther.setText(items[i]);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvOther.setLayoutParams(params);
					tvOther.setTextColor(0xff1e82ff);
					tvOther.setTextSize(16);
	                // Converts 10dp to pixels with +0.5 rounding, e.g. density 3.0 gives (int)30.5
	                // = 30 px of top and bottom padding.
	                int padding =(int)(context.getResources().getDisplayMetrics().density * 10 + 0.5f);  
					tvOther.setPadding(0, padding, 0, padding);
					tvOther.setGravity(Gravity.CENTER);
					tvOther.setBackgroundResource(getItemBackground(items, i));
					// A final copy of the loop index, so each listener reports its own item's
					// index.
					final int position = i;
					tvOther.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(itemClickListener != null) {
								itemClickListener.onItemClick(position);
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
					otherLayout.addView(tvOther);
				}
				// Row heights are known only after layout. Height is the first row's height times
				// the row count, capped at ten rows, e.g. 14 rows of 150 px give 1500 px and the
				// rest scroll. The listener removes itself so this runs only once.
				scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int childCount = otherLayout.getChildCount();
						int numCount = 0;
						if (childCount == 0) {
							numCount = 0;
						} else if (childCount <= 10) {
							int height = otherLayout.getChildAt(0).getHeight();
							numCount = height * childCount;
						}
						else {
							int height = otherLayout.getChildAt(0).getHeight();
							numCount = height * 10;
						}
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, numCount);
						scrollView.setLayoutParams(params);
						scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}
						
			// The single cancelable flag controls both back-button cancel and cancel on touch
			// outside.
			dialog = new ActionSheetDialog(context, view, cancelable, cancelable);
			dialog.show();
			return dialog;
		}
		
		/**
		 * 获取列表各项的背景，以实现位于列表上部的item有上方的圆角，位于下部的有下方的圆角，以及单项的就是全部圆角。
		 * @param items
		 * @param index
		 * @return
		 */
		public  int getItemBackground(final String[] items, final int index) {
			// For four items this yields top, middle, middle, bottom; an empty array, or a
			// two-item index other than 0 or 1, falls through to 0.
			if (items.length == 1) {
				return R.drawable.slt_as_ios7_other_bt_single;
			}
			else if (items.length == 2) {
				if (index == 0) {
					return R.drawable.slt_as_ios7_other_bt_top;
				} else if (index == 1) {
					return R.drawable.slt_as_ios7_other_bt_bottom;
				}
			}
			if (items.length > 2) {
				if (index == 0) {
					return R.drawable.slt_as_ios7_other_bt_top;
				} else if (index == items.length - 1) {
					return R.drawable.slt_as_ios7_other_bt_bottom;
				} else {
					return R.drawable.slt_as_ios7_other_bt_middle;
				}
			} else {
				return 0;
			}
		}
	}
}
