/*
 * Runs the anti-addiction real-name check for a game, working only through static methods that
 * open popup dialogs. Either the user types a name and ID number that are posted to a server, or
 * identity is read from the provider published by marketPackage after its auth activity has been
 * started. A successful check writes a birthday to the auth file. Closing the form with no such
 * file exits the process. Users under 18 get a restriction dialog built from holiday periods
 * fetched from the config endpoint.
 */
package com.mitanor.authentication.realname;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mitanor.authentication.callback.ResultCallback;
import com.mitanor.authentication.network.ApiUrls;
import com.mitanor.authentication.network.HttpUtils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class RealNameAuth {

    /**
     * Opened with ACTION_VIEW when the policy title link is tapped in either the form or the minor
     * dialog.
     */
    private static final String policyUrl = "http://www.gov.cn/zhengce/zhengceku/2021-09/01/content_5634661.htm";
    /**
     * Package that must own the provider and the auth activity. queryMarketUser rejects a provider
     * with this authority that belongs to any other package.
     */
    private static final String marketPackage = "com.mitanor.market";
    private static final String marketProvider = "com.mitanor.market.provider";
    private static final String userTable = "tb_user";
    private static final String userUri = "content://" + marketProvider + "/" + userTable;

    /**
     * Thin public entry points that delegate to the private builders below.
     */
    public static void showAuthDialog(Activity activity) {
        showFormDialog(activity);
    }

    public static void startMarketAuth(Activity activity) {
        syncAuthFromMarket(activity);
    }

    public static void restrictMinor(Activity activity) {
        loadHolidayPeriods(activity);
    }

    public static void saveBirthday(Context context, String birthday) {
        writeAuthCache(context, birthday);
    }

    public static void showMinorDialog(Activity activity, List<String> periods) {
        buildMinorDialog(activity, periods);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.0, 320dp gives
     * 640.5 and then 640; at 1.5 it gives 480.5 and then 480. It uses the system display metrics,
     * not the activity's.
     */
    private static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns null when no provider resolves for the authority or when its package is not
     * marketPackage. Otherwise it returns the open cursor, which the caller must close.
     */
    private static Cursor queryMarketUser(Context context) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(marketProvider, 0);
        if (info == null || !marketPackage.equals(info.packageName)) {
            return null;
        }
        return context.getContentResolver().query(Uri.parse(userUri), null, null, null, null);
    }

    /**
     * Starts the external auth activity, waits, then reads every provider row. The row's user_info
     * JSON decides the outcome. A verified user has the birthday saved, and a minor also gets the
     * holiday restriction; an unverified user gets the manual form. An empty or missing cursor
     * also falls back to the form.
     */
    private static void syncAuthFromMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(marketPackage, marketPackage + ".ui.activity.BfAuthActivity"));
        activity.startActivity(intent);
        // Wait briefly before reading the market's user record
        try {
            // startActivity returns at once, so this pause is the only wait before the provider is
            // read.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Cursor cursor = queryMarketUser(activity);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // If the column is absent, getColumnIndex returns -1 and getString throws outside
                // the per-row try. Each row is handled separately, so several rows can trigger
                // several outcomes.
                String userInfoJson = cursor.getString(cursor.getColumnIndex("user_info"));
                try {
                    JSONObject result = new JSONObject(userInfoJson);
                    // The opt getters never throw on missing keys. Absent fields read as false, 0
                    // and 0, so a record marked real-name with no real_age takes the under-18
                    // branch.
                    boolean realName = result.optBoolean("is_realname");
                    int age = result.optInt("real_age");
                    long birthday = result.optLong("real_birthday");

                    if (realName) {
                        // The birthday is stored as its decimal text; for example, 946684800 is
                        // written as "946684800". The IOException this can throw is caught by the
                        // per-row catch below.
                        FileUtils.writeFile(activity, FileUtils.AUTH_FILE_PATH, birthday + "");
                        if (age < 18) {
                            loadHolidayPeriods(activity);
                        } else {
                            Toast.makeText(activity, "星河网快速实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showFormDialog(activity);
                        Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            showFormDialog(activity);
        }
    }

    /**
     * Sends an empty-parameter GET for the holiday config. The callback arrives off the UI thread,
     * so the result is moved onto it before building views. On error nothing is shown and no
     * restriction dialog appears.
     */
    private static void loadHolidayPeriods(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        HttpUtils.httpGet(params, ApiUrls.CONFIG_HOLIDAY_URL, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Requires a holiday_periods array of strings. A missing key throws
                            // JSONException, which is only logged, so no dialog is shown.
                            JSONArray jsonArray = result.getJSONArray("holiday_periods");
                            List<String> periods = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                periods.add(jsonArray.getString(i));
                            }
                            showMinorDialog(activity, periods);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * A write failure is only logged, so a later read of the auth file may still find it empty.
     */
    private static void writeAuthCache(Context context, String birthday) {
        try {
            FileUtils.writeFile(context, FileUtils.AUTH_FILE_PATH, birthday);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An age of 0 means the user is not yet verified. The quick-auth offer is shown only if the
     * external auth activity resolves on this device; otherwise the manual form is shown. Any age
     * below 18, negative included, fetches the holiday restriction, and 18 or more does nothing.
     */
    public static void handleAuthResult(Activity activity, int age) {
        if (age == 0) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(marketPackage, marketPackage + ".ui.activity.BfAuthActivity"));
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                showRapidAuthDialog(activity);
            } else {
                showFormDialog(activity);
            }
        } else if (age < 18) {
            loadHolidayPeriods(activity);
        }
    }

    /**
     * Builds the manual verification form as a focusable popup with two links in its text and a
     * confirm button that posts the entered data. The popup stays open until a successful check
     * dismisses it, and the dismiss listener enforces that a birthday was saved.
     */
    private static void showFormDialog(final Activity activity) {
        // Views and drawables come from ResourceHelper by asset file name and view name, not by
        // generated resource IDs.
        View formView = ResourceHelper.getInstance(activity).inflateLayout("bf_layout_dialog_authentication.xml");
        TextView title = (TextView) ResourceHelper.getInstance(activity).findView(formView, "title");
        TextView content = (TextView) ResourceHelper.getInstance(activity).findView(formView, "dialog_content");
        TextView confirm = (TextView) ResourceHelper.getInstance(activity).findView(formView, "confirm");
        final EditText nameInput = (EditText) ResourceHelper.getInstance(activity).findView(formView, "idUserName");
        final EditText idNumberInput = (EditText) ResourceHelper.getInstance(activity).findView(formView, "idCertificateCode");

        title.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_title_bg.xml"));
        nameInput.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_edit_round_drawable.xml"));
        idNumberInput.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_edit_round_drawable.xml"));
        confirm.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_selector_btn_green.xml"));

        final PopupWindow popupWindow = new PopupWindow(formView);
        popupWindow.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_round_drawable.xml"));
        popupWindow.setWidth(dpToPx(320));
        popupWindow.setHeight(WRAP_CONTENT);
        // Focusable lets the EditTexts take keyboard input. Not outside-touchable means taps
        // outside the form do not dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // Exit when the dialog closes without a saved authentication
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // authInfo stays null if the read throws. TextUtils.isEmpty treats null and ""
                // alike, so both end the process.
                String authInfo = null;
                try {
                    authInfo = FileUtils.readFile(activity, FileUtils.AUTH_FILE_PATH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(authInfo)) {
                    System.exit(0);
                }
            }
        });

        // With outsideTouchable false, every touch is passed to the content view. Because
        // focusable is true the method then returns true, which consumes the event so the popup's
        // default touch handling never runs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!popupWindow.isOutsideTouchable()) {
                    View contentView = popupWindow.getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return popupWindow.isFocusable() && !popupWindow.isOutsideTouchable();
            }
        });

        // Skipping show on a finishing activity avoids attaching a window to a dying token, but
        // the spans and listeners are still set up.
        if (activity != null && !activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        String full = "根据" + "《防止未成年人沉迷网络游戏的规定》" + "需完成实名认证后才能开始网络游戏。" + "点击星河网快速认证>>";
        final SpannableStringBuilder ssb = new SpannableStringBuilder(full);
        // The policy title follows the two-character prefix, so policyIndex is 2. The span covers
        // indices 2 to 19, the 17 characters of the bracketed title including both brackets.
        int policyIndex = full.indexOf("《防止未成年人沉迷网络游戏的规定》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#999999"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(policyUrl));
                activity.startActivity(intent);
            }
        }, policyIndex, policyIndex + 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The prefix, title and middle sentence are 2 + 17 + 17 characters, so quickIndex is 36.
        // Adding the link's 11 characters gives 47, which is the end of the full string.
        int quickIndex = full.indexOf("点击星河网快速认证>>");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(marketPackage, marketPackage + ".ui.activity.BfAuthActivity"));
                if (activity.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
                    Toast.makeText(activity, "星河网游戏盒子版本过低,请安装最新版星河网游戏盒子", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                intent2.setComponent(new ComponentName(marketPackage, marketPackage + ".ui.activity.BfAuthActivity"));
                activity.startActivity(intent2);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Cursor cursor = queryMarketUser(activity);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String userInfoJson = cursor.getString(cursor.getColumnIndex("user_info"));
                        try {
                            JSONObject result = new JSONObject(userInfoJson);
                            boolean realName = result.optBoolean("is_realname");
                            int age = result.optInt("real_age");
                            long birthday = result.optLong("real_birthday");

                            if (realName) {
                                // The birthday must be written before dismiss(), because the
                                // dismiss listener exits the process when it finds the auth file
                                // empty.
                                FileUtils.writeFile(activity, FileUtils.AUTH_FILE_PATH, birthday + "");
                                popupWindow.dismiss();
                                if (age < 18) {
                                    // This runs on the UI thread, so the sleep blocks it for half
                                    // a second before the holiday request is made.
                                    Thread.sleep(500L);
                                    restrictMinor(activity);
                                } else {
                                    Toast.makeText(activity, "星河网快速实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Unverified rows leave the form open so the user can fill it in
                                // by hand.
                                Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(activity, "快速实名认证失败，请手动实名认证", Toast.LENGTH_SHORT).show();
                }
            }
        }, quickIndex, quickIndex + 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is required for ClickableSpan taps to reach onClick. A transparent
        // highlight hides the selection tint a tap would otherwise draw.
        content.setText(ssb);
        content.setGravity(Gravity.LEFT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.parseColor("#00000000"));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; any format check on the name or ID number
                // happens on the server.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    Toast.makeText(activity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(idNumberInput.getText().toString())) {
                    Toast.makeText(activity, "请输入真实身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("id_card", idNumberInput.getText().toString());
                params.put("name", nameInput.getText().toString());
                // Name and ID number go straight to httpPost as arguments. The callbacks arrive
                // off the UI thread, so each one is posted back with runOnUiThread.
                HttpUtils.httpPost(nameInput.getText().toString(), idNumberInput.getText().toString(),
                        ApiUrls.USER_NO_REAL_NAME_URL, new ResultCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(final JSONObject result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500L);
                                            // The server's birthday is a string of Unix seconds.
                                            // It is saved as-is, then multiplied by 1000 to get
                                            // the milliseconds that AgeUtils.getAge takes, so
                                            // "1000000000" becomes 1000000000000.
                                            String birthday = result.getString("birthday");
                                            // Saving comes before dismiss() so the dismiss
                                            // listener finds a birthday. If parsing then throws,
                                            // the birthday stays saved but the form is not
                                            // dismissed.
                                            saveBirthday(activity, birthday);
                                            int age = AgeUtils.getAge(Long.parseLong(birthday) * 1000L);
                                            if (age < 18) {
                                                restrictMinor(activity);
                                            } else {
                                                Toast.makeText(activity, "实名认证成功，正在开始游戏", Toast.LENGTH_SHORT).show();
                                            }
                                            popupWindow.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, final String desc) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Shows a non-focusable notice of the minors' play rules. When
     * DateTimeUtils.isInReminderWindow returns true for the periods, no dialog is built. The only
     * button dismisses the dialog and ends the process.
     */
    private static void buildMinorDialog(final Activity activity, List<String> timeList) {
        if (DateTimeUtils.isInReminderWindow(timeList)) {
            return;
        }

        View minorView = ResourceHelper.getInstance(activity).inflateLayout("bf_layout_dialog_default.xml");
        TextView title = (TextView) ResourceHelper.getInstance(activity).findView(minorView, "title");
        TextView content = (TextView) ResourceHelper.getInstance(activity).findView(minorView, "dialog_content");
        // The single button is the view named "cancel" in this layout, held here as confirm.
        TextView confirm = (TextView) ResourceHelper.getInstance(activity).findView(minorView, "cancel");

        confirm.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_selector_btn_green.xml"));
        title.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_title_bg.xml"));

        final PopupWindow dialog = new PopupWindow(minorView);
        dialog.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_round_drawable.xml"));
        dialog.setWidth(dpToPx(320));
        dialog.setHeight(WRAP_CONTENT);
        if (activity != null && !activity.isFinishing()) {
            dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        String full = "根据" + "《防止未成年人沉迷网络游戏的规定》" + "未成年人(未满18周岁)仅可在周五、周六、周日和法定节假日每日20时至21时体验游戏，感谢您的支持与理解。";
        final SpannableStringBuilder ssb = new SpannableStringBuilder(full);
        // The same two-character prefix puts policyIndex at 2, and the span again covers the
        // 17-character title. This link is green, unlike the grey one in the form.
        int policyIndex = full.indexOf("《防止未成年人沉迷网络游戏的规定》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#31BC63"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(policyUrl));
                activity.startActivity(intent);
            }
        }, policyIndex, policyIndex + 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        content.setText(ssb);
        content.setGravity(Gravity.LEFT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.parseColor("#00000000"));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Ending the process is the only way out this dialog offers. It is not focusable
                // and has no dismiss listener.
                System.exit(0);
            }
        });
    }

    /**
     * Offers quick verification through the external app before falling back to the manual form.
     * It is shown only from handleAuthResult after the auth activity was found to resolve. Neither
     * button path checks the auth file itself: declining leads to the form, whose dismiss listener
     * does.
     */
    private static void showRapidAuthDialog(final Activity activity) {
        View rapidView = ResourceHelper.getInstance(activity).inflateLayout("bf_layout_dialog_rapid_certification.xml");
        TextView title = (TextView) ResourceHelper.getInstance(activity).findView(rapidView, "title");
        TextView content = (TextView) ResourceHelper.getInstance(activity).findView(rapidView, "dialog_content");
        TextView cancel = (TextView) ResourceHelper.getInstance(activity).findView(rapidView, "cancel");
        TextView confirm = (TextView) ResourceHelper.getInstance(activity).findView(rapidView, "confirm");

        title.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_title_bg.xml"));

        final PopupWindow popupWindow = new PopupWindow(rapidView);
        popupWindow.setBackgroundDrawable(ResourceHelper.getInstance(activity).loadDrawable("bf_dialog_round_drawable.xml"));
        popupWindow.setWidth(dpToPx(320));
        popupWindow.setHeight(WRAP_CONTENT);

        if (activity != null && !activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

        content.setText(
                "该游戏已接入星河网游戏盒子快速实名认证服务。" +
                        "如果你已经在星河网游戏盒子通过了《国家网络游戏防沉迷实名认证系统》的真实认证，此服务可以帮助你：\u0020\n" +
                        "  1.快速通过游戏内的实名认证流程；\u0020\n" +
                        "  2.保护个人敏感信息安全，不泄露给第三方。\n");
        content.setGravity(Gravity.LEFT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.parseColor("#00000000"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                try {
                    // The pause runs on the UI thread between closing this popup and opening the
                    // form.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                showAuthDialog(activity);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startMarketAuth blocks for its wait and provider read before this popup is
                // dismissed. The form it may open is therefore shown while this popup is still up.
                startMarketAuth(activity);
                popupWindow.dismiss();
            }
        });
    }
}
