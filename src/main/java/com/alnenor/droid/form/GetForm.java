package com.alnenor.droid.form;

import android.content.Context;

import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.form.data.BarzForm;
import com.alnenor.droid.rest.RestMethod;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.util.Arrays;
import java.util.List;

public class GetForm extends RestMethod {

	private HandlerMessenger mMessenger;
	
	public List<String> mForms = J.newArrayList();
	
	/**
	 * A null or empty name leaves the list empty, so run() reports MSG_GENERIC_FAILURE and loads
	 * no form.
	 */
	public GetForm(HandlerMessenger messenger, String formName) {
		mMessenger = messenger;
		if (DataUtils.notEmpty(formName)) {
			mForms.add(formName);
		}
	}
	
	public GetForm(HandlerMessenger messenger, String...formNames) {	
		mMessenger = messenger;
		if (formNames != null) {
			mForms.addAll(Arrays.asList(formNames));
		}
	}
	
	/**
	 * Reads forms/<name>.regform from the assets. Returns null when that read yields null;
	 * otherwise returns the parsed form with the data saved in the database for this name
	 * attached.
	 */
	public static BarzForm formFromName(Context context, String name) {
		
		String raw = A.readAssetText(context, "forms/"+name+".regform");

		L.p("Form Data: "+raw);
		
		if (raw == null) return null;
		
		BarzForm form = BarzForm.fromJsonString(raw, name);
		L.p("Getting form data for... " + name);
		form.savedData = BarzApp.INSTANCE.getDB().getFormData(name);

		return form;
	}
	
	private void getSingleForm() {
		BarzForm form = formFromName(mMessenger.context, mForms.get(0));
		if (form == null) {
			mMessenger.sendResult(null, Messages.MSG_GENERIC_SUCCESS_NO_FORM);
			return;
		}
			
		L.p("Sending form: " + form);
		mMessenger.sendResult(form, Messages.MSG_GENERIC_SUCCESS);
	}
	
	/**
	 * Names whose asset can't be read are skipped, so the list may be shorter than the names, or
	 * empty, and it is still sent with MSG_GENERIC_SUCCESS.
	 */
	private void getMultipleForms() {
		
		List<BarzForm> forms = J.newArrayList();
		for (String formName: mForms) {
			
			BarzForm form = formFromName(mMessenger.context, formName);
			if (form != null) {
				forms.add(form);
			}
		}
		
		mMessenger.sendResult(forms, Messages.MSG_GENERIC_SUCCESS);
		
	}

	@Override
	public void run() {
		// Result codes: MSG_GENERIC_FAILURE when no names were given, MSG_GENERIC_SUCCESS_NO_FORM
		// when the single form could not be read, and MSG_GENERIC_SUCCESS with the form or list
		// otherwise.
		if (mForms.isEmpty()) {
			mMessenger.sendResult(null, Messages.MSG_GENERIC_FAILURE);	
		}
		else {
			if (mForms.size() == 1) {
				getSingleForm();
			}
			else {
				getMultipleForms();
			}
		}		
	}

}
