/*
 * Builds a drop-down list popup in one of two modes: area codes taken from ConfigManager, or a
 * caller-supplied list of users with a delete icon per row. Both factories inflate the same layout
 * and pass its content view to a constructor that finds the ListView and attaches the matching
 * adapter. Tapping a row reports the choice to SelectListener and closes the popup. Tapping a
 * user's delete icon calls DeleteListener and leaves the popup open; refresh() then redraws the
 * user list from the same list object.
 */
package com.melretec.ossdk.agent.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.manager.AreaCode;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.List;

public class AreaCodePopup extends PopupWindow {
    /**
     * Holds the popup most recently built by either factory; each factory call replaces it.
     */
    private static AreaCodePopup instance;
    private ListView listView;
    /**
     * Set only in user mode; UserAdapter keeps this same list reference rather than its own copy,
     * so changes the caller makes to the list show up after refresh().
     */
    private List<UserInfo> userList;
    /**
     * Assigned only by the user-list constructor, so area-code popups leave it null.
     */
    UserAdapter adapter;

    /**
     * Area-code mode: the rows come from ConfigManager, so only a SelectListener is needed.
     */
    public static AreaCodePopup createAreaCodePopup(Context context, SelectListener listener) {
        View view = LayoutInflater.from(context).inflate(ResourceLib.getLayoutId("fyos_pop_area_code"), null);
        instance = new AreaCodePopup(view, listener);
        return instance;
    }

    /**
     * User mode: rows are the given users, and each row also has a delete icon wired to
     * deleteListener.
     */
    public static AreaCodePopup createUserPopup(Context context, List<UserInfo> userList, SelectListener selectListener, DeleteListener deleteListener) {
        View view = LayoutInflater.from(context).inflate(ResourceLib.getLayoutId("fyos_pop_area_code"), null);
        instance = new AreaCodePopup(view, userList, selectListener, deleteListener);
        return instance;
    }

    /**
     * The width of 90 is in pixels and the height wraps the list. A fully transparent
     * ColorDrawable is set as background, and together with outside-touchable and focusable this
     * lets a tap outside the popup or the back key close it.
     */
    private AreaCodePopup(View contentView, SelectListener listener) {
        this(contentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT, listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private AreaCodePopup(View contentView, List<UserInfo> userList, SelectListener selectListener, DeleteListener deleteListener) {
        this(contentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT, userList, selectListener, deleteListener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * userList must be assigned before UserAdapter is built, because the adapter's constructor
     * reads this field once and keeps that reference.
     */
    AreaCodePopup(View contentView, int width, int height, List<UserInfo> userList, SelectListener selectListener, DeleteListener deleteListener) {
        super(contentView, width, height);
        this.userList = userList;
        listView = (ListView) contentView.findViewById(ResourceLib.getViewID("listView"));
        adapter = new UserAdapter(listView.getContext(), selectListener, deleteListener);
        listView.setAdapter(adapter);
    }

    AreaCodePopup(View contentView, int weight, int height, SelectListener listener) {
        super(contentView, weight, height);
        listView = (ListView) contentView.findViewById(ResourceLib.getViewID("listView"));
        listView.setAdapter(new AreaAdapter(listView.getContext(), listener));
    }

    /**
     * Only meaningful in user mode, since adapter is assigned only there; call it after editing
     * the list passed to createUserPopup.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the row's views and stores itself as the row's tag, so a recycled row can skip the
     * findViewById lookups.
     */
    private static class ItemHolder {
        RelativeLayout itemLayout;
        TextView phoneText;
        ImageView deleteButton;

        ItemHolder(View convertView) {
            itemLayout = convertView.findViewById(ResourceLib.getViewID("rl_item"));
            phoneText = convertView.findViewById(ResourceLib.getViewID("tv_email"));
            deleteButton = convertView.findViewById(ResourceLib.getViewID("iv_delete"));
            convertView.setTag(this);
        }
    }

    /**
     * Inner (non-static) class so that row clicks can call the enclosing popup's dismiss().
     */
    public class UserAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final List<UserInfo> users;
        private final SelectListener selectListener;
        private final DeleteListener deleteListener;
        private ItemHolder holder;

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        UserAdapter(Context context, SelectListener listener, DeleteListener deleteListener) {
            inflater = LayoutInflater.from(context);
            users = userList;
            this.selectListener = listener;
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        public UserInfo getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Click listeners are attached again on every bind, so a recycled row acts on the user
            // now shown in it and not on the one it first showed. The row text is the area code
            // followed directly by the phone number, with nothing between them.
            final UserInfo user = users.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(ResourceLib.getLayoutId("fyos_pop_item_phone_num"), null);
                holder = new ItemHolder(convertView);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // set data
            holder.phoneText.setText(user.getAreaCode() + user.getPhoneNum());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() sits inside the null check, so with no SelectListener a tap
                    // neither reports anything nor closes the popup.
                    if (selectListener != null) {
                        selectListener.onSelectUser(user);
                        dismiss();
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is not changed here; removing the user and calling refresh() is
                    // left to the listener.
                    if (deleteListener != null) {
                        deleteListener.onDelete(user);
                    }
                }
            });
            return convertView;
        }
    }

    private static class AreaHolder {
        TextView codeText;
        TextView nameText;

        AreaHolder(View convertView) {
            nameText = convertView.findViewById(ResourceLib.getViewID("tv_area_name"));
            codeText = convertView.findViewById(ResourceLib.getViewID("tv_area_code"));
            convertView.setTag(this);
        }
    }

    /**
     * Reads the area codes from ConfigManager once, when the adapter is built; later changes to
     * that list appear only when the adapter redraws.
     */
    public class AreaAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final List<AreaCode> areaCodes;
        private final SelectListener selectListener;
        private AreaHolder holder;

        @Override
        public Object getItem(int position) {
            return getAreaCode(position);
        }

        AreaAdapter(Context context, SelectListener listener) {
            inflater = LayoutInflater.from(context);
            areaCodes = ConfigManager.getInstance().getAreaCodes();
            this.selectListener = listener;
        }

        @Override
        public int getCount() {
            return areaCodes.size();
        }

        public AreaCode getAreaCode(int position) {
            return areaCodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AreaCode areaCode = getAreaCode(position);

            if (convertView == null) {
                convertView = inflater.inflate(ResourceLib.getLayoutId("fyos_pop_item_area_code"), null);
                holder = new AreaHolder(convertView);
            } else {
                holder = (AreaHolder) convertView.getTag();
            }

            // set data
            holder.nameText.setText(areaCode.name);
            // The code is wrapped in parentheses under the name, so for example code 44 is shown
            // as (44).
            holder.codeText.setText("(" + areaCode.code + ")");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectListener != null) {
                        // Passes name and code as separate strings, and closes the popup only when
                        // a listener is set.
                        selectListener.onSelectAreaCode(areaCode.name, areaCode.code);
                        dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * A single listener type serves both modes, so an implementation must provide both methods
     * even though each mode calls only one of them.
     */
    public interface SelectListener {
        void onSelectUser(UserInfo user);

        void onSelectAreaCode(String name, String code);
    }

    public interface DeleteListener {
        void onDelete(UserInfo user);
    }
}
