/*
 * Shows an offline banner at the top of a host view group and a placeholder over a host when there
 * is nothing to show. onCreateView keeps the inflater and registers a connectivity receiver. Each
 * connectivity broadcast refreshes DeviceInfo; half a second later the banner is added or removed
 * from DeviceInfo's state, and the broadcast's own connected flag goes to onNetworkChanged. The
 * banner goes into the group passed to setContainer, so that call must come before showNetworkView
 * can add anything. onDestroyView unregisters the receiver and drops the held views and the
 * inflater.
 */
package com.cysanix.pai.saitu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.util.DeviceInfo;

public abstract class BaseFragment extends Fragment {
	private final String className = BaseFragment.class.getSimpleName();
	private View rootView = null;
	/**
	 * Views are found again by this tag through findViewWithTag, so a placeholder already in a
	 * host is reused instead of being added a second time.
	 */
	private final String emptyViewTag = "SearchResultEmptyViewTag";
	private RelativeLayout emptyView = null;
	private final String networkStatusViewTag = "NetworkStatusViewTag";
	private RelativeLayout networkStatusView = null;
	private ViewGroup container = null;

	private LayoutInflater layoutInflater = null;
	private IntentFilter intentFilter = null;
	private BroadcastReceiver connectivityReceiver = null;

	/**
	 * Set to true when showNetworkView runs its adding branch and back to false when
	 * hideNetworkView removes the banner.
	 */
	protected boolean networkViewShown = false;

	/**
	 * Receives the connected flag from the broadcast's NetworkInfo extra, half a second after the
	 * broadcast arrived.
	 */
	protected abstract void onNetworkChanged(boolean state);

	/**
	 * Decides from DeviceInfo's stored state rather than from a broadcast, which lets
	 * setUserVisibleHint use it as well.
	 */
	private void updateNetworkView() {
		if (DeviceInfo.getInstance().isConnected()) {
			hideNetworkView();
		} else {
			showNetworkView();
		}
	}

	private void registerConnectivityReceiver() {
		// The filter and receiver are built once per view; onDestroyView nulls them, so the next
		// onCreateView builds fresh ones.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						if (intent != null
								&& intent.getAction().equals(
										ConnectivityManager.CONNECTIVITY_ACTION)) {

							// A missing action or a missing extra throws here, and the catch below
							// only logs it, so no update is scheduled for that broadcast.
							NetworkInfo info = (NetworkInfo) intent.getExtras()
									.get(ConnectivityManager.EXTRA_NETWORK_INFO);
							final boolean isConnected = info.isConnected();
							// DeviceInfo is refreshed before the delayed update is posted, so
							// updateNetworkView reads the new state.
							DeviceInfo.getInstance().refreshNetworkState();
							// Both tasks run half a second later, on the looper of the thread that
							// received the broadcast.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									updateNetworkView();
								}
							}, 500);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onNetworkChanged(isConnected);

								}
							}, 500);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			};

		}
		this.getActivity().registerReceiver(connectivityReceiver,
				intentFilter);
	}
	protected void removeEmptyView(ViewGroup emptyViewHost) {
		// Only a child carrying the placeholder tag is removed; emptyView is reset so that the
		// next showEmptyView inflates a new one with the new text.
		if (emptyViewHost != null && emptyViewHost.findViewWithTag(emptyViewTag) != null) {
			emptyView = (RelativeLayout)emptyViewHost.findViewWithTag(emptyViewTag);
			emptyViewHost.removeView(emptyView);
			emptyViewHost.invalidate();
			emptyView = null;
		}
	}
	protected void showEmptyView(ViewGroup emptyViewHost, String emptyReason) {
		if(emptyViewHost != null && layoutInflater != null) {
			// An existing placeholder is only raised to the front; its text is not changed to
			// emptyReason.
			if(emptyViewHost.findViewWithTag(emptyViewTag) != null) {
				emptyView = (RelativeLayout)emptyViewHost.findViewWithTag(emptyViewTag);
				emptyViewHost.bringChildToFront(emptyView);
				return ;
			}
			if(emptyView == null) {
				// The text is set only on inflation, so a cached emptyView keeps the reason it was
				// first given.
				emptyView = (RelativeLayout)layoutInflater.inflate(R.layout.search_empty, null, false);
				emptyView.setTag(emptyViewTag);
				TextView infoView = (TextView)emptyView.findViewById(R.id.textInfoView);
				infoView.setText(emptyReason);
				
			}
			
			// Each of these three host types gets a child that fills the host; other host types
			// get no child added.
			if(emptyViewHost instanceof RelativeLayout) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				emptyViewHost.addView(emptyView, lp);
					
			} else if (emptyViewHost instanceof FrameLayout) {
				emptyViewHost.addView(emptyView);
			} else if(emptyViewHost instanceof LinearLayout) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				emptyViewHost.addView(emptyView, lp);
			}
			emptyViewHost.bringChildToFront(emptyView);
		}
	}

	protected void setContainer(ViewGroup container) {
		if (container != null) {
			this.container = container;

		}
	}

	protected void showNetworkView() {
		if (container != null) {
			// A banner already in the container is only picked up again; its visibility and
			// networkViewShown are left unchanged.
			if (container.findViewWithTag(networkStatusViewTag) != null) {
				networkStatusView = (RelativeLayout) container
						.findViewWithTag(networkStatusViewTag);

			} else {
				if (networkStatusView == null) {
					networkStatusView = (RelativeLayout) layoutInflater
							.inflate(R.layout.net_status, null, false);
					networkStatusView.setTag(networkStatusViewTag);
					networkStatusView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = null;
							// API 14 and above open the general settings screen; older versions
							// name the wireless settings component directly.
							if (Build.VERSION.SDK_INT >= 14) {
								intent = new Intent(
										android.provider.Settings.ACTION_SETTINGS);
							} else {
								intent = new Intent();
								intent.setClassName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
							}
							getActivity().startActivity(intent);
						}
					});
				}
				// Index 0 makes the banner the first child: at the top of a LinearLayout, and
				// drawn beneath later siblings in the other two layouts.
				if (container instanceof RelativeLayout) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					if (container.findViewWithTag(networkStatusViewTag) == null) {
						container.addView(networkStatusView, 0, layoutParams);
					}
				} else if (container instanceof FrameLayout) {
					if (container.findViewWithTag(networkStatusViewTag) == null) {
						container.addView(networkStatusView,0);
					}
				} else if (container instanceof LinearLayout) {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
					if (container.findViewWithTag(networkStatusViewTag) == null) {
						 // addView throws IllegalStateException when the cached banner still has a
						 // parent; that case is logged and the banner is not added.
						 try { 
							 container.addView(networkStatusView, 0, ll); 
						 }
				        catch (IllegalStateException e)
				        {
				        	e.printStackTrace();
				        }
						
					}

				}
				networkStatusView.setVisibility(View.VISIBLE);
				networkStatusView.invalidate();
				networkViewShown = true;
			}

		}
	}

	protected void hideNetworkView() {
		if (container != null
				&& container.findViewWithTag(networkStatusViewTag) != null) {
			networkStatusView = (RelativeLayout) container
					.findViewWithTag(networkStatusViewTag);
			// networkStatusView stays cached, so the next showNetworkView re-adds the same view
			// without inflating it again.
			container.removeView(networkStatusView);
			networkViewShown = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		// Runs on every view creation; the matching unregister is in onDestroyView.
		registerConnectivityReceiver();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			// Unregistering a receiver that is not registered throws, so that failure is only
			// logged.
			getActivity().unregisterReceiver(connectivityReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		emptyView = null;
		container = null;
		networkStatusView = null;
		connectivityReceiver = null;
		intentFilter = null;
		layoutInflater = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only becoming visible triggers a check; becoming hidden leaves the banner as it is.
		if(isVisibleToUser) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateNetworkView();
				}
			}, 500);
		}
	}

}
