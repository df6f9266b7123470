/*
 * Builds a panel listing entries fetched by ApiClient.getTrumpetList and returns its inflated root
 * layout; show and the close animation follow the same pattern as H5Window. The constructor
 * inflates the layout, loads the orientation-specific animations, plays the enter animation, wires
 * the close button, then binds the adapter and starts the background fetch. Each row shows an
 * entry's nickname and marks the entry whose username matches
 * ValnonorSDKAppService.userInfo.trumpetusername. A button on each row opens a NicknameDialog,
 * whose InputCallback writes the new name back into both the list and the label.
 */
package com.valnonor.sdk.window;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.NicknameDialog;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class TrumpetWindow implements View.OnClickListener {
    private LinearLayout sumLayout;
    private static LinearLayout rootView;
    private static TrumpetWindow instance;
    private HamePageMessage message;
    private Context context;
    private ImageView closeButton;
    private Animation inAnimation;
    private Animation outAnimation;
    private ListView trumpetList;
    private LayoutInflater inflater;
    private TrumpetAdapter adapter;
    private Handler handler = new Handler();
    /**
     * Backs the adapter directly, and the fetch result and the rename callback mutate it on the UI
     * thread.
     */
    private List<FloatTrumpetResult.CBean> trumpets = new ArrayList<>();

    /**
     * Like H5Window.show, every call discards the previous references and inflates a new panel.
     */
    public static LinearLayout show(Context context, HamePageMessage message) {
        if (rootView == null) {
            instance = new TrumpetWindow(context, message);
        } else {
            instance = null;
            rootView = null;
            instance = new TrumpetWindow(context, message);
        }
        return rootView;
    }

    TrumpetWindow(Context context, HamePageMessage message) {
        this.context = context;
        this.message = message;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_trumpet"), null);

        loadAnimations();
        showSumLayout();

        closeButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "close"));
        closeButton.setOnClickListener(this);

        // initList comes last because it needs rootView, and the fetch it starts updates the
        // adapter it creates.
        initList();
    }

    /**
     * doInBackground runs the request off the UI thread, and onPostExecute runs back on the UI
     * thread, so the list and adapter only change there.
     */
    private void loadTrumpets() {
        new AsyncTask<Void, Void, FloatTrumpetResult>() {
            @Override
            protected FloatTrumpetResult doInBackground(Void... param) {
                return ApiClient.getInstance(context).getTrumpetList();
            }

            @Override
            protected void onPostExecute(FloatTrumpetResult result) {
                super.onPostExecute(result);
                // Entries are appended only when the result is non-null, getA() equals "1" and
                // getC() is non-empty; in every other case the list stays empty and nothing is
                // shown to the user.
                if (result != null && result.getA().equals("1")) {
                    if (result.getC() != null && result.getC().size() > 0) {
                        trumpets.addAll(result.getC());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    private void loadAnimations() {
        if (!HomePanel.isPortrait) {
            inAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_in"));
            outAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_out"));
        } else {
            inAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_in2"));
            outAnimation = AnimationUtils.loadAnimation(context,
                    MResource.getIdByName(context, "anim", "homepage_out2"));
        }

        inAnimation.setFillEnabled(true);
        inAnimation.setFillAfter(true);

        outAnimation.setFillEnabled(true);
        outAnimation.setFillAfter(true);
    }

    /**
     * The adapter must be set before loadTrumpets runs, because onPostExecute calls
     * notifyDataSetChanged on it.
     */
    public void initList() {
        trumpetList = rootView.findViewById(MResource.getIdByName(context, "id", "trumpet_list"));
        adapter = new TrumpetAdapter();
        trumpetList.setAdapter(adapter);
        loadTrumpets();
    }

    public void showSumLayout() {
        sumLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));

        sumLayout.setAnimation(inAnimation);
        sumLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, and the id check keeps other views from
        // triggering the close.
        if (v.getId() == closeButton.getId()) {
            closeButton.setClickable(false);

            sumLayout.setAnimation(outAnimation);
            sumLayout.setVisibility(View.INVISIBLE);

            handler.postDelayed(new Runnable() {
                public void run() {
                    message.sendMessage(false);
                }
            }, 500);
        }
    }

    /**
     * Reads trumpets live, so notifyDataSetChanged after any change to the list is enough to
     * redraw; each row's id is its position.
     */
    class TrumpetAdapter extends BaseAdapter {

        public int getCount() {
            return trumpets.size();
        }

        public Object getItem(int position) {
            return trumpets.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is inflated only when null and reused otherwise, so every view field is
         * reset below on each call.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, MResource.getIdByName(context, "layout", "trumpet_item"), null);
            }

            final TextView nameText = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "trumpet_name"));
            TextView nowText = convertView.findViewById(MResource.getIdByName(context, "id", "trumpet_now"));
            ImageView nicknameButton = (ImageView) convertView.findViewById(MResource.getIdByName(context, "id", "change_nickname"));

            nameText.setText(trumpets.get(position).getNickname());
            // For example, the row whose username equals the current trumpetusername gets VISIBLE,
            // and all others get GONE, so a recycled row never keeps an old marker.
            nowText.setVisibility(trumpets.get(position).getUsername().equals(ValnonorSDKAppService.userInfo.trumpetusername) ? View.VISIBLE : View.GONE);

            nicknameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback captures this row's position and label, so the new name updates
                    // both the model entry and the visible text, and it survives later rebinds.
                    final AlertDialog dialog = new NicknameDialog(context, new InputCallback() {
                        @Override
                        public void onInput(String nickname) {
                            // The new name is kept as the row's nickname, which the label shows.
                            trumpets.get(position).setNickname(nickname);
                            nameText.setText(nickname);
                        }
                    }, trumpets.get(position).getUsername());
                    dialog.show();
                    // The dialog can only be closed from its own controls, not by tapping outside
                    // or pressing back.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    // Clearing these two flags after show() lets the dialog's window take focus
                    // and bring up the soft keyboard for typing the nickname.
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });

            return convertView;
        }
    }


    /**
     * Passes back the text entered in a dialog; TrumpetAdapter uses it for the new nickname.
     */
    public interface InputCallback {
        void onInput(String content);
    }
}
