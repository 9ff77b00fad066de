/*
 * Builds a condition search form inside a fragment, with rows for device types, age range, usual
 * location and gender, and starts SearchPage with the choices as extras. onCreateView inflates the
 * layout, and initViews wires each row and starts two requests that fill ageFields and cameraTypes
 * from the server. The device and age rows open SelectDialog lists built from those two lists, the
 * location row opens a text input dialog, and each choice is written back into its row's TextView.
 * The search button reads those TextViews and the gender field, so what the rows display is what
 * gets searched.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserAgeField;
import com.cysanix.pai.saitu.api.UserCameraType;
import com.cysanix.pai.saitu.data.AgeField;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.NameTagPair;
import com.cysanix.pai.saitu.data.SearchType;
import com.cysanix.pai.saitu.dialog.InputDialogHelper;
import com.cysanix.pai.saitu.dialog.SelectDialog;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionSearchFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ConditionSearchFragment.class
			.getSimpleName();
	private TextView addressText = null;
	private TextView userGenderText = null;
	private TextView ageText = null;
	private TextView devicesText = null;
	private TextView hauntText = null;
	/**
	 * Texts checked in the current device dialog; cleared each time that dialog opens and joined
	 * into devicesText when its OK is pressed.
	 */
	private ArrayList<String> selectedDevices = new ArrayList<String>();
	private RadioButton menRadio = null, womenRadio = null;
	/**
	 * Sent as the gender extra: initViews sets it to 1, then the radio group sets 1 or 2.
	 */
	private int gender = 0;
	private BoardListData userInfo = null;
	/**
	 * The most recently built list dialog, kept so the item and OK listeners can dismiss it.
	 */
	private SelectDialog listDialog = null;

	// get agefields
	private ArrayList<AgeField> ageFields = new ArrayList<AgeField>();

	// get camara type
	private ArrayList<NameTagPair> cameraTypes = new ArrayList<NameTagPair>();

	/**
	 * Each loader sends an empty Message here after its success callback; the switch has no case
	 * labels, so it acts on none of them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			}
		}
	};

	private void initViews(final View root) {
		// One local variable is reused for every row, only to attach this fragment as the row's
		// click listener.
		LinearLayout linearLayout = (LinearLayout) root
				.findViewById(R.id.devicesLayout);
		linearLayout.setOnClickListener(this);
		devicesText = (TextView) root.findViewById(R.id.devicesText);

		linearLayout = (LinearLayout) root.findViewById(R.id.ageLayout);
		linearLayout.setOnClickListener(this);
		ageText = (TextView) root.findViewById(R.id.ageText);

		linearLayout = (LinearLayout) root.findViewById(R.id.hauntLayout);
		linearLayout.setOnClickListener(this);
		hauntText = (TextView) root.findViewById(R.id.hauntText);

		linearLayout = (LinearLayout) root.findViewById(R.id.sexLayout);
		linearLayout.setOnClickListener(this);
		menRadio = (RadioButton) root.findViewById(R.id.menRadio);
		womenRadio = (RadioButton) root.findViewById(R.id.womenRadio);

		RadioGroup sexRadioGroup = (RadioGroup) root.findViewById(R.id.sexGroup);
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						TextView sexText = (TextView) root
								.findViewById(R.id.sexText);
						// The label and the gender field change together, so the search extra
						// matches what the row shows.
						switch (checkedId) {
						case R.id.menRadio:
							sexText.setText("男");
							gender = 1;
							break;
						case R.id.womenRadio:
							sexText.setText("女");
							gender = 2;
							break;
						}
					}
				});

		linearLayout = (LinearLayout) root.findViewById(R.id.addressLayout);
		linearLayout.setOnClickListener(this);
		addressText = (TextView) root.findViewById(R.id.addressText);

		userGenderText = (TextView) root.findViewById(R.id.userGender);

		Button button = (Button) root.findViewById(R.id.Btn_search);
		button.setOnClickListener(this);

		// Both requests start here; until their callbacks fill the lists, the device dialog has no
		// entries and the age dialog holds only its trailing blank item.
		loadAgeFields();
		loadCameraTypes();
		Log.d(TAG, "_initView() end.");
		// gender starts at 1 before any radio button is checked, so a search made without a choice
		// sends "1".
		gender = 1;
		devicesText.setText("");
		hauntText.setText("");
		ageText.setText("");
	}

	private void showInputDialog(final String _type_text,
			final String _title_text) {

		Log.d(TAG, "_startInputDialog() start");
		// OK copies the typed text into hauntText before closing; cancel closes and keeps the old
		// text.
		final DialogInterface.OnClickListener btnOK = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				hauntText.setText(InputDialogHelper.getInputText());
				InputDialogHelper.close();
			}
		};

		final DialogInterface.OnClickListener btnCancel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				Log.d(TAG, "btnCancel::onClick() start");
				InputDialogHelper.close();
				Log.d(TAG, "btnCancel::onClick() end");
			}
		};

		// 512 is passed to show as given, with the current haunt text as the initial value.
		InputDialogHelper.show(getActivity(), _type_text,
				512, _title_text,
				getString(R.string.ok), getString(R.string.cancel), btnOK,
				btnCancel);

		Log.d(TAG, "_startInputDialog() end");
	}

	private void showListDialog(final String title,
			final ArrayList<String> listItems,
			final SelectDialog.OnItemSelectListener itemListener,
			final int choiceMode) {

		if (null != listDialog) {
			listDialog = null;
		}

		final SelectDialog.SelectBuilder listBuilder = new SelectDialog.SelectBuilder(
				getActivity());
		listBuilder.setTitle(title);
		listBuilder.setItems(listItems);
		listBuilder.setChoiceMode(choiceMode);

		listBuilder.setItemListener(itemListener);

		// choice mode 2 allows several devices and needs a confirm button
		if (2 == choiceMode) {
			final DialogInterface.OnClickListener btnOkClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog,
						final int which) {
					// With nothing in selectedDevices the row is set to an empty string, which
					// clears any earlier choice.
					String strSelectedItems = "";

					if (selectedDevices.size() > 0) {
						strSelectedItems = "";
					}
					// The device names are joined as the profile stores them, so "A" and "B"
					// become "A  B  ".
					for (int i = 0; i < selectedDevices.size(); i++) {
						strSelectedItems += selectedDevices.get(i) + "  ";
					}

					if (listDialog != null) {
						listDialog.dismiss();
					}
					devicesText.setText(strSelectedItems);
				}
			};

			listBuilder
					.setPositiveButton(getString(R.string.ok), btnOkClickListener);
		}
		listDialog = listBuilder.build();

		listDialog.show();
	}

	/**
	 * A reply counts only when optInt("result") is positive and an "agefield" array is present;
	 * otherwise ageFields keeps its earlier entries. Each entry maps id, minage, maxage,
	 * description and fieldstring, with nullToEmpty applied to the strings, and only fieldString
	 * is shown in the age dialog.
	 */
	private void loadAgeFields() {
		Log.d(TAG, "_getAgeField() start.");
		final UserAgeField userAgeField = new UserAgeField();
		// Parsed age fields replace the list on each successful load.
		userAgeField.start(new RequestCallback() {
			@Override
			public void onError(final Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(final org.json.JSONObject data) {

				Log.e(TAG, "_getAgeField() onData data=" + data);
				final Message message = new Message();
				if (data != null) {

					final int result = data.optInt("result");

					if (result > 0) {
						if (data.has("agefield")) {
							final JSONArray list = data.optJSONArray("agefield");
							ageFields.clear();

							for (int i = 0; i < list.length(); i++) {
								final JSONObject json = list.optJSONObject(i);

								final AgeField age = new AgeField();
								age.id = TimeTextUtils.nullToEmpty(json
										.optString("id"));
								age.minAge = json.optInt("minage");
								age.maxAge = json.optInt("maxage");
								age.description = TimeTextUtils.nullToEmpty(json
										.optString("description"));
								age.fieldString = TimeTextUtils.nullToEmpty(json
										.optString("fieldstring"));
								ageFields.add(age);
							}

						}
					}

				}

				handler.sendMessage(message);
			}
		});
		Log.d(TAG, "_getAgeField() end.");
	}

	/**
	 * Same pattern as loadAgeFields for the "cameratype" array: each entry's id goes to name and
	 * its devicetype to tag, and the device dialog lists the tags.
	 */
	private void loadCameraTypes() {
		Log.d(TAG, "_getUserCameraType() start.");
		final UserCameraType userCameraType = new UserCameraType();
		userCameraType.start(new RequestCallback() {
			@Override
			public void onError(final Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(final JSONObject data) {

				Log.e(TAG, "_getAgeField() onData data=" + data);
				final Message message = new Message();
				if (data != null) {

					final int result = data.optInt("result");

					if (result > 0) {
						if (data.has("cameratype")) {
							final JSONArray list = data
									.optJSONArray("cameratype");
							cameraTypes.clear();

							for (int i = 0; i < list.length(); i++) {
								final JSONObject json = list.optJSONObject(i);

								final NameTagPair nt = new NameTagPair();
								nt.name = TimeTextUtils.nullToEmpty(json
										.optString("id"));
								nt.tag = TimeTextUtils.nullToEmpty(json
										.optString("devicetype"));

								cameraTypes.add(nt);
							}

						}
					}

				}

				handler.sendMessage(message);
			}
		});
		Log.d(TAG, "_getUserCameraType() end.");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(final View v) {
		final int resId = v.getId();
		switch (resId) {
		case R.id.devicesLayout:
			// One item per camera type, showing its tag, in the order the server sent them.
			final ArrayList<String> items = new ArrayList<String>();

			for (int i = 0; i < cameraTypes.size(); i++) {
				items.add(cameraTypes.get(i).tag);
			}

			final SelectDialog.OnItemSelectListener itemListener = new SelectDialog.OnItemSelectListener() {

				@Override
				public void onItemSelected(final View view, final int position,
						final boolean isChecked) {
					Log.d(TAG, "View click, content:"
							+ ((TextView) view).getText() + " position:"
							+ position);

					// Selections are tracked by the displayed text: checking adds it, and
					// unchecking removes the first entry with equal text.
					if (isChecked) {
						selectedDevices.add(((TextView) view).getText()
								.toString());
					} else {
						selectedDevices.remove(((TextView) view).getText()
								.toString());
					}

					Log.d(TAG,
							"View click, content:" + ((TextView) view).getText()
									+ " position:" + position
									+ " mFrequentDevicesList size:"
									+ selectedDevices.size());
				}
			};
			// Clearing before each opening means the OK button later writes only what was checked
			// in this dialog.
			selectedDevices.clear();
			showListDialog(getString(R.string.select_devices), items,
					itemListener, 2);

			break;
		case R.id.hauntLayout:
			showInputDialog(hauntText.getText().toString(),
					getString(R.string.select_haunt));

			break;
		case R.id.ageLayout:

			final ArrayList<String> items2 = new ArrayList<String>();

			for (int i = 0; i < ageFields.size(); i++) {
				items2.add(ageFields.get(i).fieldString);
			}

			// The extra empty item lets the user pick a blank age, which clears ageText and sends
			// an empty age extra.
			items2.add("");

			Log.d(TAG, "ageFieldItems size:" + items2.size());
			final SelectDialog.OnItemSelectListener itemListener2 = new SelectDialog.OnItemSelectListener() {

				@Override
				public void onItemSelected(final View view, final int position,
						final boolean isChecked) {
					Log.d(TAG, "View click, content:"
							+ ((TextView) view).getText() + " position:"
							+ position);
					// Choice mode 1 has no OK button, so the pick is applied and the dialog closed
					// right here.
					ageText.setText((String) ((TextView) view).getText());
					if (null != listDialog) {
						listDialog.dismiss();
					}
				}
			};

			showListDialog(getString(R.string.select_agefeild), items2,
					itemListener2, 1);

			break;
		case R.id.Btn_search:

			Log.d(TAG, "search was clicked!");
			// Extras come from the displayed texts: gender as "1" or "2", the device and location
			// texts trimmed, so "A  B  " is sent as "A  B", and the age text as shown.
			final Intent intent = new Intent(getActivity(), SearchPage.class);
			intent.putExtra("intentsearchusergender", String.valueOf(gender));
			intent.putExtra("intentsearchuserfrequencecamera",
					devicesText.getText().toString().trim());
			intent.putExtra("intentsearchuserfrequencelocation",
					hauntText.getText().toString().trim());
			intent.putExtra("intentsearchuseragefield", ageText.getText()
					.toString());
			intent.putExtra("searchType", SearchType.CONDITION_SEARCH);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned root itself.
		View contentView = inflater.inflate(R.layout.condition_search, container,
				false);
		// initViews runs on each view creation, so the lists are fetched again and the form is
		// reset whenever the view is rebuilt.
		initViews(contentView);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
