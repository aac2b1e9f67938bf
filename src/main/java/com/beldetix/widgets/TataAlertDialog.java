/*
 * Shows a modal prompt asking the user to accept or reject a buddy request from another account,
 * and forwards the choice to the IM service. The Builder binds to that service when it is
 * constructed and takes the requesting account from an intent. On show it fills the dialog with
 * the message and two buttons. A click authorizes or denies the account only when the network and
 * login checks pass and the service is connected, then unbinds and dismisses. ButtonHandler
 * dispatches button messages to listeners while holding the dialog weakly.
 */
package com.beldetix.widgets;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataUtils;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataDeviceStateReceiver;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;

import java.lang.ref.WeakReference;

public class TataAlertDialog extends AlertDialog {
	private static final String TAG = "TataAlertDialog";

	protected TataAlertDialog(Context context) {
		super(context);
	}
	
	protected TataAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static class Builder extends AlertDialog.Builder  {
		/**
		 * Remote IM service handle. It is null until the binding connects, and null again after a
		 * disconnect or a click; calls on it are skipped while it is null.
		 */
		ITataImService tataImService;
		String userName = "";
		AlertDialog dialog;
		Context mContext;
		private TextView messageInfo;
		private String msgInfo = "";
		private Handler mHandler;
		Button acceptButton;
		Button rejectButton;
		
		public Builder(Context context) {
			super(context);
			mContext = context;
			// This is the dialog that show displays and fills. It is created up front so the
			// handler can refer to it.
			dialog = new AlertDialog.Builder(context).create();
			mHandler = new ButtonHandler(dialog);
			// BIND_AUTO_CREATE starts the IM service if needed. The connection arrives
			// asynchronously, so a click made right after showing may find no service yet.
			context.bindService(new Intent(context, TataImService.class),
					imServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		public AlertDialog show() {
			Log.d(TAG, "show");
			create();
			dialog.show();
			installContent();
			return dialog;
		}
		
		public Builder setIntent(Intent intent) {
			// The requester comes from the account.name extra. msgInfo is its display form
			// followed by the request text.
			String invitor = intent.getStringExtra("account.name");
			userName = invitor;
			msgInfo = TataUtils.parseAccountForDiaplay(invitor)	+ mContext.getString(R.string.remote_add_buddy);
			return this;
		}
		
		ServiceConnection imServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				tataImService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				tataImService =  ITataImService.Stub.asInterface(service);
			}
		};
		
		private void installContent() {
			dialog.setContentView(R.layout.alert_buddy);
			
	        View layout = dialog.getLayoutInflater().inflate(R.layout.alert_buddy, null);
	        // An alpha of 60 out of 255 makes the layout's background mostly transparent.
	        layout.getBackground().setAlpha(60);
	        dialog.setView(layout);
	        dialog.setInverseBackgroundForced(true);
	        dialog.setOnKeyListener(new  DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					//屏蔽手机上的BACK按钮
					return true;
				}
	        });
	        
	        messageInfo = (TextView)dialog.findViewById(R.id.messageInfo);
	        messageInfo.setText(msgInfo);
	        
	        acceptButton = (Button)dialog.findViewById(R.id.acceptButton);
	        acceptButton.setOnClickListener(mButtonListener);
			
	        rejectButton = (Button)dialog.findViewById(R.id.rejectButton);
	        rejectButton.setOnClickListener(mButtonListener);
	        Log.d(TAG, "installContent");
			
		}
		
		/**
		 * Every click unbinds, clears the service and dismisses, also before the service has
		 * connected.
		 */
		View.OnClickListener mButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
					if (v == acceptButton) {
						authorizeAccount(userName);
					} else if (v == rejectButton) {
						denyAccount(userName);
					}
					mContext.unbindService(imServiceConnection);
						tataImService = null;
						dialog.dismiss();
			}
		};
		
		public void setButton(int whichButton, CharSequence text,
                final OnClickListener listener, Message msg) {
            if (msg == null && listener != null) {
                // Wraps the listener in a handler message whose what is the button constant, which
                // is the form ButtonHandler dispatches.
                msg = mHandler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
                break;

            // Only the positive and negative buttons exist here; neutral or any other value is
            // rejected.
            default:
                throw new IllegalArgumentException("Button does not exist");
            }
        }
		
		private boolean checkNetwork() {
			return checkNetwork(true);
		}

		/**
		 * The checks run in order and the first failure picks the tip. A shut-down SIP network
		 * gives the long logout toast, IM not logged in gives the short logout toast, and a down
		 * or offline network gives the short network error. True means all four checks passed.
		 */
		private boolean checkNetwork(boolean showNotify) {
			boolean ret = true;
			String tip = "";
			int duration = Toast.LENGTH_SHORT;
			if (TataSipService.getNetworkShutDown()) {
				ret = false;
				tip = mContext.getString(R.string.account_had_logout);
				duration = Toast.LENGTH_LONG;
			} else if (!TataImService.getImLoginStatus()) {
				ret = false;
				tip = mContext.getString(R.string.account_had_logout);
			} else if (!TataDeviceStateReceiver.getNetworkStatus()) {
				ret = false;
				tip = mContext.getString(R.string.network_error);
			} else if (!TataDeviceStateReceiver.isConnectInternet(mContext)) {
				ret = false;
				tip = mContext.getString(R.string.network_error);
			}
			if (!ret && showNotify) {
				Toast.makeText(mContext, tip, duration).show();
			}
			return ret;
		}

		final void authorizeAccount(String userName) {
			// When the check fails, the toast is the only result, and the click handler still
			// unbinds and dismisses.
			if (checkNetwork()) {
				try {
					if (tataImService != null) {
						tataImService.authorizeAccount(userName);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		final void denyAccount(String userName) {
			if (checkNetwork()) {
				try {
					if (tataImService != null) {
						tataImService.denyAccount(userName);
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;
        
        /**
         * Held weakly so that queued messages do not keep a dismissed dialog alive; get may then
         * pass null to the listener.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // The value 1 cannot clash with the button constants, which are negative, so what
                // alone tells the two kinds of message apart.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

}
