/*
 * Builds AlertDialogs and plain Dialogs for one Activity, which is kept so button handlers can
 * finish it with the zoomin/zoomout transition. Exit dialogs come from two private builders: the
 * default one finishes the Activity on its positive button, the other runs a caller's listener,
 * and both only dismiss on the negative button. Confirm and custom-layout dialogs are
 * non-cancelable, so they close only through their own buttons or layout. Every create method
 * returns a new, unshown Dialog that the caller must show().
 */
package org.dalletra.sipphone.tang.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import org.dalletra.sipphone.R;

/**
 * 备注：自定义对话框
 */
public class DialogManager {

	/**
	 * Typed as Activity, not Context, because the exit handlers call finish() and
	 * overridePendingTransition() on it.
	 */
	private Activity context;//activity上下文
	
    public DialogManager(Activity context) {
        this.context = context;
    }
    
    /**
     * 自定义退出程序对话框(默认使用)
     * 标题：提示；
     * 内容：默认提示信息；
     * 按钮：确定取消
     * @return 返回一个Dialog对话框
     */
	public Dialog createExitDialog() {
    	return builderExitDialog().create();
    }
	
	/**
	 * 自定义退出程序对话框(可指定退出时执行的方法)
     * 内容：指定提示信息；
     * 按钮：确定取消
	 * @param message 提示信息内容
	 * @param lsn  指定退出时onClick事件监听器，为null时使用默认退出
	 * @return 返回一个Dialog对话框
	 */
    public Dialog createExitDialog(String message , DialogInterface.OnClickListener lsn){
    	// A null listener falls back to the default builder, whose positive button finishes the
    	// Activity; in both cases setMessage replaces the message the builder set.
    	return lsn == null ? builderExitDialog().setMessage(message).create() : builderExitDialog(lsn).setMessage(message).create() ;
    }    
    
	/**
	 * 创建默认信息确认提示对话框，单击关闭。 
	 * @param message 提示确认信息
	 * @return
	 */
    @SuppressLint("NewApi")
	public Dialog createDialogForConfirm (String message){

    	// With setCancelable(false), back presses and outside taps do not close it; only the
    	// positive button, which just dismisses, does.
    	return new AlertDialog.Builder(context).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}})
		.create(); 
    }
        
	/**
	 * 自定义布局对话框；带标题栏；
	 * @param title 对话框标题内容
	 * @param layout R.layout；例如：R.layout.dialog_xxx；
	 * @return 返回一个Dialog对话框
	 */
	public Dialog createCustomDialog (String title , int layout){
		
		Dialog dialog = new Dialog(context);
    	dialog.setContentView(layout);
    	dialog.setTitle(title);	
    	dialog.setCancelable(false);
		return dialog;		
	}
	
	/**
	 * 自定义布局,无标题栏；
	 * @param layout R.layout；例如：R.layout.dialog_xxx；
	 * @return 返回一个Dialog对话框
	 */
	public Dialog createCustomDialogNoTitle (int layout){
		
		Dialog dialog = new Dialog(context,R.style.Dialog);
		// requestWindowFeature must come before setContentView, because Android throws once
		// content has been added to the window.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(layout);
    	dialog.setCancelable(false);
		return dialog;		
	}
	
	/**
	 * 自定义默认提示信息退出对话框
	 * 确定按钮默认关闭当前activity
	 * @param message  提示信息
	 * @return	返回一个Dialog对话框
	 */
	public Dialog createExitDialogForConfirm (String message){ 	
    	return new AlertDialog.Builder(context).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
				// overridePendingTransition has to follow finish() directly to choose the exit
				// animation.
				context.finish();
				context.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			}})
		.create(); 
	}
	
	/**
	 * 自定义提示对话框,并有震动效果。
	 * @param message   对话框展示提示信息
	 * @param v   	应用震动效果的控件
	 * @return	 返回一个Dialog对话框
	 */
	public Dialog createShakeDialogForConfirm (String message , final View v){ 	
    	return new AlertDialog.Builder(context).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				AnimationManager anim = new AnimationManager(context);
				// A null view skips the shake and only dismisses.
				if(v!=null){
					anim.shake(v);
				}
				dialog.dismiss();
			}})
		.create(); 
	}
	
	/**
	 * 自定义提示对话框,并可执行不同的方法体
	 * @param message	对话框展示提示信息
	 * @param lsn	点击确定按钮后执行的onClick方法体
	 * @return	返回一个Dialog对话框
	 */
	public Dialog createExitDialogForConfirm (String message, DialogInterface.OnClickListener lsn){
    	// The caller's listener owns the whole positive action; nothing here finishes the
    	// Activity.
    	return new AlertDialog.Builder(context).setMessage(message).setTitle("提示").setCancelable(false).setPositiveButton("确定", lsn)
		.create(); 
	}

	/**
	 * 默认退出对话框builder
	 * @return
	 */
	private AlertDialog.Builder builderExitDialog() {
        // Unlike the confirm dialogs, this builder leaves the dialog cancelable, so back also
        // closes it without exiting.
        return new AlertDialog.Builder(context)
        .setMessage("提示信息")
        .setTitle("提示")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
                context.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

	/**
	 * 指定退出事件builder
	 * @param lsn
	 * @return
	 */
    private AlertDialog.Builder builderExitDialog( DialogInterface.OnClickListener lsn) { 
        // Has the same two buttons as builderExitDialog(), but the positive button runs the
        // caller's listener instead of finishing the Activity; the message set here is always
        // replaced by the createExitDialog overload that calls this builder.
        return new AlertDialog.Builder(context)
        .setMessage("\ufffd\u02f3\ufffd")
        .setTitle("\ufffd\ufffd\u02be")
        .setPositiveButton("\u0237\ufffd\ufffd", lsn)
        .setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }      

}
