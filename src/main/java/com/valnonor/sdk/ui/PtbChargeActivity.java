/*
 * Every server call runs in an AsyncTask and touches views only in onPostExecute on the main
 * thread. onCreate starts the balance and deduction loads; the pay button checks the amount and
 * calls createOrder, which on success resets payStatus, shows the wait dialog, raises
 * waitDialogShowing and starts pollTask. pollTask re-posts itself until payStatus is 1 or
 * waitDialogShowing turns false, and on payment reloads the balance here and the HomePanel user
 * info. payStatus and waitDialogShowing are static, so other SDK code sees and can change them.
 */
package com.valnonor.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.deduction.DeductionAdapter;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.domain.DeductionResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.OrderResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.window.HomePanel;

/**
 * 平台币充值：头像、余额、抵扣券和充值金额。下单后显示 WaitConfirmationDialog，
 * 窗口显示期间每3秒查询一次订单状态，存入 ValnonorSDKAppService.payStatus。
 */
public class PtbChargeActivity extends BaseActivity {

    private TextView balanceText;
    private ListView deductionList;
    private EditText moneyInput;
    private WaitConfirmationDialog waitDialog;
    /**
     * Set by createOrder before the first poll; each poll reads it when it runs, so a newer order
     * redirects polling to its id.
     */
    private String orderId;
    /**
     * Created with the activity on the main thread, so posted runnables, and the AsyncTasks they
     * start, are launched from that thread.
     */
    private final Handler handler = new Handler();

    // 窗口关闭（waitDialogShowing 为 false）或已支付时不再查询
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Checked on every run, so once the flag drops the loop ends at the next tick, up to 3
            // seconds later.
            if (!ValnonorSDKAppService.waitDialogShowing) {
                return;
            }
            new AsyncTask<Void, Void, OrderResult>() {
                @Override
                protected OrderResult doInBackground(Void... voids) {
                    return ApiClient.getInstance(PtbChargeActivity.this).getOrderStatus(orderId);
                }

                @Override
                protected void onPostExecute(OrderResult result) {
                    // Only a reply with a equal to "1" updates payStatus; a null or failed reply
                    // keeps the last value, which is 0 after createOrder, so polling goes on.
                    if (result != null && "1".equals(result.getA())) {
                        ValnonorSDKAppService.payStatus = result.getC().getStatus();
                    }
                    // Reaching 1 ends the loop because nothing is re-posted; the balance and panel
                    // are refreshed once.
                    if (ValnonorSDKAppService.payStatus == 1) {
                        loadBalance();
                        if (HomePanel.instance != null) {
                            HomePanel.instance.loadUserInfo();
                        }
                    } else {
                        // Each run posts at most one follow-up, so one chain keeps a 3-second gap
                        // between a reply and the next request.
                        handler.postDelayed(pollTask, 3000);
                    }
                }
            }.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_ptb_charge"));
        balanceText = (TextView) findViewById(MResource.getIdByName(this, "id", "charge_balance"));
        deductionList = (ListView) findViewById(MResource.getIdByName(this, "id", "charge_deduction_list"));
        moneyInput = (EditText) findViewById(MResource.getIdByName(this, "id", "charge_money"));
        ImageLoader.loadImage(getIntent().getStringExtra("headimage"),
                (ImageView) findViewById(MResource.getIdByName(this, "id", "charge_head")), 1);
        findViewById(MResource.getIdByName(this, "id", "back_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(MResource.getIdByName(this, "id", "charge_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = moneyInput.getText().toString().trim();
                // 输入框只收数字：空或全是0都不能下单
                if (money.matches("0*")) {
                    // matches tests the whole string: "" and "000" are refused, while "05" and
                    // "10" go on to createOrder.
                    Toast.makeText(PtbChargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                createOrder(money);
            }
        });
        loadBalance();
        loadDeductions();
    }

    private void loadBalance() {
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                return ApiClient.getInstance(PtbChargeActivity.this).getMainInfo();
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                if (result != null && "1".equals(result.getA())) {
                    // For money "120" the text reads 平台币余额：120个; a failed load leaves the previous
                    // text.
                    balanceText.setText("平台币余额：" + result.getC().getUinfo().getMoney() + "个");
                }
            }
        }.execute();
    }

    private void loadDeductions() {
        new AsyncTask<Void, Void, DeductionResult>() {
            @Override
            protected DeductionResult doInBackground(Void... voids) {
                return ApiClient.getInstance(PtbChargeActivity.this).getDeductionList();
            }

            @Override
            protected void onPostExecute(DeductionResult result) {
                // The adapter is replaced only when c is present, so a failed load keeps the
                // current list.
                if (result != null && "1".equals(result.getA()) && result.getC() != null) {
                    deductionList.setAdapter(new DeductionAdapter(PtbChargeActivity.this, result.getC()));
                }
            }
        }.execute();
    }

    private void createOrder(final String money) {
        new AsyncTask<Void, Void, OrderResult>() {
            @Override
            protected OrderResult doInBackground(Void... voids) {
                return ApiClient.getInstance(PtbChargeActivity.this).createOrder(money);
            }

            @Override
            protected void onPostExecute(OrderResult result) {
                // A network or parse failure returns quietly with no toast; a server refusal below
                // shows its b message.
                if (result == null) {
                    return;
                }
                if (!"1".equals(result.getA())) {
                    Toast.makeText(PtbChargeActivity.this, result.getB(), Toast.LENGTH_SHORT).show();
                    return;
                }
                orderId = result.getC().getOrderid();
                // Reset before polling so a 1 left from an earlier order cannot end the new loop
                // when its first reply fails.
                ValnonorSDKAppService.payStatus = 0;
                waitDialog = new WaitConfirmationDialog(PtbChargeActivity.this);
                waitDialog.show();
                ValnonorSDKAppService.waitDialogShowing = true;
                // Removes a queued poll of an earlier order so only one chain runs; a poll whose
                // request is already in flight is not affected.
                handler.removeCallbacks(pollTask);
                // The first poll runs at once, not after 3 seconds.
                handler.post(pollTask);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // 关掉还开着的等待窗口，查询随之停止
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }
}
