/*
 * Feeds a list widget with saved account rows, each showing an email or phone account plus a
 * delete icon that removes that account through UserInfoStore. The owner supplies the account
 * list, optionally a current account to hide from it, and the popup hosting the list.
 * setCurrentUser must come before setUsers for the exclusion to apply, and setPopupWindow before
 * any delete click. A delete notifies CallbackManager listeners, refreshes the list and closes the
 * popup.
 */
package com.melretec.ossdk.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.observer.CallbackManager;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;

import java.util.List;

public class UserAccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserInfo> users;
	private UserInfo currentUser;
	/**
	 * Selects which UserInfoStore calls a delete click makes: 0 and 3 each make two different
	 * calls, and any other value makes none.
	 */
	private final int mode;
	private PopupWindow popupWindow;
	
	public UserAccountAdapter(Context context, int mode) {
		inflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	public UserAccountAdapter(Context context, UserInfo currentUser, int mode) {
		inflater = LayoutInflater.from(context);
		this.mode = mode;
		this.currentUser = currentUser;
	}

	public void setCurrentUser(UserInfo currentUser) {
		this.currentUser = currentUser;
	}

	public void setUsers(List<UserInfo> users) {
		// The passed list itself is modified, and List.remove matches the current user by equals;
		// with no current user the list is kept whole.
		if(currentUser != null) {
			users.remove(this.currentUser);
		}
		this.users = users;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		// A null list, before setUsers is called, shows as empty.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserInfo user = users.get(position);
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as the tag set in the ViewHolder
		// constructor, so the view lookups run only on fresh inflation.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceLib.getLayoutId("fyos_item_user"), null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Tag 0 shows the email icon and address; any other tag shows the phone icon and the area
		// code joined directly to the number, e.g. "+44" and "7700" give "+447700".
		holder.headIcon.setBackgroundResource(user.getTag() == 0 ? ResourceLib.getDrawableId("fyos_icon_email") : ResourceLib.getDrawableId("fyos_phone"));
		holder.accountText.setText(user.getTag() == 0 ? user.getEmail() : user.getAreaCode() + user.getPhoneNum());
		// The listener is replaced on every bind because a recycled row may now stand for a
		// different user.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 0) {
					UserInfoStore.deleteUserRecord(user);
					UserInfoStore.removeUser(user);
				}else if (mode == 3) {
					UserInfoStore.removeUser(user);
					UserInfoStore.deleteSavedUser(user);
				}
				CallbackManager.getInstance().notifyListeners();
				notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		RelativeLayout itemLayout;
		ImageView headIcon;
		TextView accountText;
		ImageView deleteIcon;

		public ViewHolder(View view) {
			itemLayout = (RelativeLayout) view.findViewById(ResourceLib.getViewID("rela_item"));
			headIcon = (ImageView) view.findViewById(ResourceLib.getViewID("iv_head"));
			accountText = (TextView) view.findViewById(ResourceLib.getViewID("tv_account"));
			deleteIcon = (ImageView) view.findViewById(ResourceLib.getViewID("iv_delete"));
			view.setTag(this);
		}
	}

}
