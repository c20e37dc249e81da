/*
 * Builds and shows Android alert dialogs: a plain dismissable message, yes/no and three-option
 * choices, and an "Okay" dialog that finishes the activity. The choice dialogs report back by
 * reflection: they look up a public method by name on a target object (the activity context
 * itself, or a supplied fragment or other object) and invoke it with a Boolean or an Integer when
 * a button is pressed. Every dialog builder catches and logs its exceptions, so a method that
 * cannot be found means no dialog is shown rather than a crash.
 */
package com.belrovia.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belrovia.core.R;

import java.lang.reflect.Method;

public class AlertMessageUtil 
{
	
	/**
	 * The ordinals 0, 1 and 2 of these constants are the Integer values passed to a three-option
	 * callback, so reordering them changes what callers receive.
	 */
	public enum TRIPLE_OPTION_SET{  
		OPTION_1,
		OPTION_2,
		OPTION_3
	 }; 
	
	public static void showDismissableError(Context context, String message)
	{
		// The title comes from the R.string.error resource, so the context must be able to resolve
		// resources.
		showDismissableMessage(context, context.getString(R.string.error), message);
	}

	public static void showDismissableMessage(Context context, String title, String message)
	{
		try
		{
			final AlertDialog alert = new AlertDialog.Builder(context).create();

			alert.setTitle(title);
			alert.setMessage(message);

			alert.setCancelable(true);
			// The label is fixed as "Okay" and the listener only dismisses; because the dialog is
			// cancelable, back press closes it too.
			alert.setButton("Okay", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					alert.dismiss();
				}
			});

			alert.show();
		}
		catch(Exception e)
		{
			Log.e("AlertMessageUtil#showDismissableMessage", "", e);
		}
	}

	/**
	 * Uses "Yes"/"No" labels and, through the overload further down, the activity context itself
	 * as the object whose method is called back.
	 */
	public static void showYesNoMessage(Context activityContext, String title, String message, String methodName)
	{
		showYesNoMessage(activityContext, title, message, "Yes", "No", methodName);
	}
	
	/**
	 * Same as the overload above, but the callback method is looked up on fragmentClass instead of
	 * on the context.
	 */
	public static void showYesNoMessage(Context activityContext, Object fragmentClass, String title, String message, String methodName)
	{
		showYesNoMessage(activityContext, fragmentClass, title, message, "Yes", "No", methodName);
	}

	private static void showYesNoMessage(Context activityContext, Object fragmentClass, String title, String message, String optionYes, String optionNo, String methodName)
	{
		try
		{
			final AlertDialog alert = new AlertDialog.Builder(activityContext).create();

			alert.setTitle(title);
			alert.setMessage(message);

			alert.setCancelable(true);

			// getMethod finds only a public method whose single parameter is exactly
			// java.lang.Boolean; a method declared with primitive boolean does not match,
			// NoSuchMethodException is caught below, and the dialog is never shown.
			final Method method = fragmentClass.getClass().getMethod(methodName, Boolean.class);
			DialogInterface.OnClickListener yesNoListener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Object[] parameters = new Object[1];
					// Only the positive and negative buttons are set, so which is one of these
					// two; cancelling with back press does not go through this click listener, so
					// the callback is not invoked then.
					switch(which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							parameters[0] = new Boolean(true);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							parameters[0] = new Boolean(false);
							break;
					}

					try
					{
						// Anything the target method throws arrives wrapped in an
						// InvocationTargetException and is logged here instead of propagating into
						// the dialog.
						method.invoke(fragmentClass, parameters);
					}
					catch(Exception e)
					{
						Log.e("AlertMessageUtil#showYesNoMessage", "Error invoking method: " + method.getName(), e);
					}
				}

			};

			// One listener serves both buttons and tells them apart by the which constant.
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, optionNo, yesNoListener);  
			alert.setButton(DialogInterface.BUTTON_POSITIVE, optionYes, yesNoListener);

			alert.show();
		}
		catch(Exception e)
		{
			Log.e("AlertMessageUtil#showYesNoMessage", "", e);
		}
	}
	
	
	/**
	 * The activity context is used both to build the dialog and as the object whose Integer method
	 * is called back.
	 */
	public static void showTripleOptionDialog(Context activityContext, String title, String message, String option1, String option2, String option3, String methodName)
	{
		showTripleOptionDialog(activityContext, activityContext,title, message, option1, option2, option3, methodName);
	}
	
	public static void showTripleOptionDialog(Context activityContext,Object fragmentClass, String title, String message, String option1, String option2, String option3, String methodName)
	{
		try
		{
			final AlertDialog alert = new AlertDialog.Builder(activityContext).create();

			alert.setTitle(title);
			alert.setMessage(message);

			alert.setCancelable(true);

			// The callback must be a public method taking exactly one java.lang.Integer; the int
			// ordinals set in the listener are autoboxed to Integer when invoked.
			final Method method = fragmentClass.getClass().getMethod(methodName, Integer.class);
			
			final int OPTION_1 = new Integer(TRIPLE_OPTION_SET.OPTION_1.ordinal());
			final int OPTION_2 = new Integer(TRIPLE_OPTION_SET.OPTION_2.ordinal());
			final int OPTION_3 = new Integer(TRIPLE_OPTION_SET.OPTION_3.ordinal());
			
			
			DialogInterface.OnClickListener tripleOptionListener = new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Object[] parameters = new Object[1];
					// Mapping is negative to 0, neutral to 1, positive to 2; for example, pressing
					// the button labelled option3 calls the method with 2.
					if(DialogInterface.BUTTON_NEGATIVE == which) 
					{
						parameters[0] = TRIPLE_OPTION_SET.OPTION_1.ordinal();
					} 
					else if(DialogInterface.BUTTON_NEUTRAL == which) 
					{
						parameters[0] = TRIPLE_OPTION_SET.OPTION_2.ordinal();
					} 
					else if(DialogInterface.BUTTON_POSITIVE == which) 
					{
						parameters[0] = TRIPLE_OPTION_SET.OPTION_3.ordinal();
					}
					
					
					try
					{
						method.invoke(fragmentClass, parameters);
					}
					catch(Exception e)
					{
						Log.e("AlertMessageUtil#showTripleOptionDialog", "Error invoking method: " + method.getName(), e);
					}
				}

			};

			// option1, option2 and option3 are bound to the negative, neutral and positive
			// buttons, which must stay in step with the mapping in the listener above.
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, option1, tripleOptionListener);  
			alert.setButton(DialogInterface.BUTTON_NEUTRAL, option2, tripleOptionListener);
			alert.setButton(DialogInterface.BUTTON_POSITIVE, option3, tripleOptionListener);

			alert.show();
		}
		catch(Exception e)
		{
			Log.e("AlertMessageUtil#showTripleOptionMessage", "", e);
		}
	}

	/**
	 * activityContext is passed twice, as the dialog's context and as the callback target.
	 */
	public static void showYesNoMessage(Context activityContext, String title, String message, String optionYes, String optionNo, String methodName)
	{
		showYesNoMessage(activityContext,activityContext, title, message, optionYes, optionNo, methodName);
	}


	/**
	 * When emailSent is true an informational dialog names the address; otherwise an error dialog
	 * titled from R.string.error does.
	 */
	public static void showForgotPasswordResponseAlert(String email, boolean emailSent, Context context){
		if(emailSent){
			showDismissableMessage(context, "FORGOT YOUR PASSWORD?", "PASSWORD ON THE WAY\nWe sent an email with instructions to:\n"+email);
		}else{
			showDismissableError(context,"Could not find user with email:\n"+email);
									
		}
	}


	public static void showActivityFinishNotification(final Context activityContext, String title, String message){
		try
		{
			final AlertDialog alert = new AlertDialog.Builder(activityContext).create();

			alert.setTitle(title);
			alert.setMessage(message);

			alert.setCancelable(true);
			
			
			// A null parameter-type array means a no-argument method; an Activity context resolves
			// its public finish(), while a context without one throws here and no dialog appears.
			final Method method=activityContext.getClass().getMethod("finish", null);
			alert.setButton("Okay", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// The dialog is dismissed first, then finish() is invoked on the context.
					alert.dismiss();
					try
					{
						method.invoke(activityContext);
					}
					catch(Exception e)
					{
						Log.e("AlertMessageUtil#showActivityFinishNotification", "Error invoking method: " + method.getName(), e);
					}
				}
			});

			alert.show();
		}
		catch(Exception e)
		{
			Log.e("AlertMessageUtil#showDismissableMessage", "", e);
		}
	}
}
