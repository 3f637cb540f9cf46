/*
 * Shows whether the account has SIM, mail, QQ and WeChat bound, and lets the user bind or unbind
 * each one. onResume copies the bound flags from dataManager into the has* fields and boundCount.
 * If nothing is bound and no query has been made yet, it instead asks commonHelper for bind info
 * and redraws when onBindInfoUpdated fires. Binding SIM or mail opens AccountBindSimActivity. QQ
 * and WeChat go through their SDK login, and the returned openid is hashed into a signature and
 * sent through commonHelper with a BindResultCallback that records the new bound flag. Unbinding
 * goes through a confirm dialog keyed by bindType.
 */
package com.alreza.main.ui.me.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.group.listener.GroupListener;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.HashUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.locate.wxapi.WXEntryActivity;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定页
 */
public class AccountBindActivity extends BaseMainActivity implements GroupListener {

  /**
   * The has* flags mirror dataManager and change only in refreshBindStatus; the click handlers
   * read them to choose between binding and unbinding.
   */
  boolean hasSimBind;
  boolean hasQqBind;
  boolean hasWxBind;
  boolean hasMailBind;
  /**
   * Tells showUnbindDialog and the unbind result what to act on: 1 is SIM, 2 WeChat, 3 QQ and 4
   * mail, matching the cases in handleResult.
   */
  private int bindType;
  /**
   * 微信客户端
   */
  private IWXAPI wxApi;
  /**
   * Taken from BaseApplication in initSdks; bindMedia creates its own client only if that returned
   * null.
   */
  Tencent tencent;
  TextView tvBindSim, tvBindMail, tvBindQq, tvBindWx;
  TextView tvTips;
  LinearLayout llQuick;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflates into the base class's container, so the views exist before initViews looks them up.
    getLayoutInflater().inflate(R.layout.activity_account_bind, container, true);
    initViews();
    initSdks();
  }

  private void initViews() {
    tvBindSim = (TextView) findViewById(R.id.tv_bind_sim);
    tvBindMail = (TextView) findViewById(R.id.tv_bind_mail);
    tvBindQq = (TextView) findViewById(R.id.tv_bind_qq);
    tvBindWx = (TextView) findViewById(R.id.tv_bind_wx);
    tvTips = (TextView) findViewById(R.id.tv_tips);
    llQuick = (LinearLayout) findViewById(R.id.ll_quick);
    findViewById(R.id.rl_bsim).setOnClickListener(this::onSimBindClick);
    findViewById(R.id.rl_bmail).setOnClickListener(this::onMailBindClick);
    findViewById(R.id.rl_bqq).setOnClickListener(this::onQqBindClick);
    findViewById(R.id.rl_bwx).setOnClickListener(this::onWxBindClick);
  }

  private void onSimBindClick(View v) {
    handleSimBind();
  }

  private void onMailBindClick(View v) {
    handleMailBind();
  }

  private void onQqBindClick(View v) {
    handleQqBind();
  }

  private void onWxBindClick(View v) {
    handleWxBind();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Coming back from the QQ or WeChat app resumes this screen; while a bind is pending the
    // progress stays up instead of being hidden.
    if (!waitingForAuth) {
      showProgress(false);
    }
    // Re-reading on every resume picks up changes made in AccountBindSimActivity once it returns.
    refreshBindStatus();
    MobclickAgent.onPageStart("ACTION_ME_SET_ACCOUNT_BINDING");
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("ACTION_ME_SET_ACCOUNT_BINDING");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent current when the activity is brought back by a new intent rather than
    // recreated.
    setIntent(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the listener registrations made in initSdks.
    commonHelper.removeListener(this);
    tencent.logout(this);
    wxApi.unregisterApp();
    WXEntryActivity.unregisterWXListener();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Hands the QQ login result to the SDK, which passes it on to qqListener's onComplete, onError
    // or onCancel.
    Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void initSdks() {
    wxApi = BaseApplication.getInstance().getWxApi();
    tencent = BaseApplication.getInstance().getTencent();
    // Must be registered before any WeChat request from bindMedia, so that the auth result reaches
    // wxListener.
    WXEntryActivity.registerWXListener(wxListener);
    titleView.setText(R.string.ctrl_account_bind);
    tvTips.setText(R.string.tip_login_bind);
    commonHelper.addListener(this);
    // Bit 1 of channelFlags switches the quick-binding section on; for example, flags 6 gives 6 &
    // 1 = 0, so the section is hidden.
    if ((AppRecord.channelFlags & 1) != 1) {
      llQuick.setVisibility(View.GONE);
    }
    // For a language string containing "tr", both the quick section and the SIM row are hidden.
    if (AppUtils.getLanguage().contains("tr")) {
      llQuick.setVisibility(View.GONE);
      findViewById(R.id.rl_bsim).setVisibility(View.GONE);
    }
  }

  void handleSimBind() {
    // Unbinding SIM goes straight to the dialog with no boundCount check, unlike QQ and WeChat.
    if (hasSimBind) {
      //SIM解绑
      bindType = 1;
      showUnbindDialog();
    } else {
      //SIM绑定
      startActivity(new Intent(this, AccountBindSimActivity.class));
    }
  }

  void handleMailBind() {
    if (hasMailBind) {
      //邮箱解绑
      bindType = 4;
      showUnbindDialog();
    } else {
      //邮箱绑定
      startActivity(new Intent(this, AccountBindSimActivity.class).putExtra("isPhone", false));
    }
  }

  void handleQqBind() {
    if (hasQqBind) {
      //QQ解绑
      if (boundCount < 2) {
        showToast(getString(R.string.tip_bind_solve_tip2));
      } else {
        bindType = 3;
        showUnbindDialog();
      }
    } else {
      //QQ绑定
      bindMedia(AppRecord.MEDIA_TYPE.MEDIA_QQ);
    }
  }

  void handleWxBind() {
    if (hasWxBind) {
      //微信解绑
      if (boundCount < 2) {
        showToast(getString(R.string.tip_bind_solve_tip2));
      } else {
        bindType = 2;
        showUnbindDialog();
      }
    } else {
      //微信绑定
      bindMedia(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
    }
  }

  private void refreshBindStatus() {
    hasSimBind = dataManager.isSimBound();
    hasQqBind = dataManager.isQqBound();
    hasWxBind = dataManager.isWxBound();
    hasMailBind = dataManager.isMailBound();
    // When the cached flags show no SIM, QQ or WeChat binding and no query has been made, the
    // server is asked once. The mail flag is not part of this test. The views are filled later,
    // when onBindInfoUpdated calls back.
    if (!(hasSimBind || hasQqBind || hasWxBind || statusQueried)) {
      commonHelper.queryBindInfo(null);
      statusQueried = true;
    } else {
      tvBindSim.setText(hasSimBind ? getString(R.string.tip_has_bind) : getString(R.string.ctrl_bind));
      tvBindQq.setText(hasQqBind ? getString(R.string.tip_has_bind) : getString(R.string.ctrl_bind));
      tvBindWx.setText(hasWxBind ? getString(R.string.tip_has_bind) : getString(R.string.ctrl_bind));
      tvBindMail.setText(hasMailBind ? getString(R.string.tip_has_bind) : getString(R.string.ctrl_bind));
      // Recounted from zero on each refresh; for example, SIM and WeChat bound gives 2, which lets
      // WeChat be unbound.
      boundCount = 0;
      if (hasSimBind) {
        boundCount++;
      }
      if (hasQqBind) {
        boundCount++;
      }
      if (hasWxBind) {
        boundCount++;
      }
      if (hasMailBind) {
        boundCount++;
      }
    }
  }

  /**
   * Gets the QQ login result only after onComplete has checked that it is a non-empty JSON object.
   */
  private IUiListener qqListener = new QqLoginListener() {
    @Override
    protected void onUserInfo(JSONObject response) {
      try {
        String openid = response.getString("openid");
        String token = response.getString("access_token");
        String expires = response.getString("expires_in");
        // The Tencent session is updated only if all three values are present, but the bind
        // request goes ahead either way.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(expires)) {
          tencent.setAccessToken(token, expires);
          tencent.setOpenId(openid);
        }
        // The signature is the hashed openid with underscores and hyphens removed; for example,
        // "a_b-c" is digested as "abc".
        String signature = HashUtils.encode(HashUtils.digest(openid.replace("_", "").replace("-", "")));
        // BindResultCallback marks QQ as bound only once the server reports success.
        commonHelper.bindQq(openid, signature, new BindResultCallback(AppRecord.MEDIA_TYPE.MEDIA_QQ));
      } catch (JSONException e) {
        e.printStackTrace();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showToast(getString(R.string.tip_bind_failed_to_rebuild));
          }
        });
      }
    }
  };

  /**
   * Base listener that drops null or empty responses, ends the waiting state on error or cancel,
   * and leaves onUserInfo for subclasses to fill.
   */
  class QqLoginListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
      if (response == null) {
        LogUtils.log("AccountBindActivity", "failure:response is null");
        return;
      }
      // A QQ result of any type other than JSONObject throws ClassCastException here.
      JSONObject jsonResponse = (JSONObject) response;
      if (jsonResponse.length() == 0) {
        LogUtils.log("AccountBindActivity", "failure:response is null");
        return;
      }
      onUserInfo(jsonResponse);
    }

    @Override
    public void onError(UiError uiError) {
      LogUtils.error("AccountBindActivity", "error:" + uiError.toString());
      waitingForAuth = false;
      showProgress(false);
    }

    @Override
    public void onCancel() {
      LogUtils.log("AccountBindActivity", "cancel");
      waitingForAuth = false;
      showProgress(false);
    }

    protected void onUserInfo(JSONObject response) {
    }
  }

  /**
   * True while a QQ or WeChat bind is pending; onResume keeps the progress dialog up while it is
   * set.
   */
  private boolean waitingForAuth = false;

  private WXEntryActivity.WXListener wxListener = new WXEntryActivity.WXListener() {
    @Override
    public void onSuccess(final String state, final Map<String, String> params) {
      // An empty state can't be matched to the request sent by bindMedia, so binding stops here.
      if (state == null || state.isEmpty()) {
        showToast(getString(R.string.tip_oauth_fail));
        return;
      }
      waitingForAuth = true;
      // Exchanging the code for a token is a blocking HTTP call, so it runs on a new thread rather
      // than the UI thread.
      new Thread() {
        @Override
        public void run() {
          String url = "";
          // Only the "wx_bind" state sent by bindMedia builds a URL; any other state leaves url
          // empty, so new URL throws and the catch hides the progress.
          if (state.equals("wx_bind")) {
            // WeChat OAuth exchange of the one-time code for an access token, openid and unionid.
            url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppRecord.wechatAppId + "&secret=" + AppRecord.wxAppSecret + "&code=" + params.get("code") + "&grant_type=authorization_code";
          }

          StringBuilder builder = new StringBuilder();

          HttpURLConnection urlConnection = null;
          try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();
            // A non-200 response leaves builder empty, so the JSON step below is skipped and
            // nothing is bound.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
              BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
              String line = null;
              while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append('\n');
              }
              bufferedReader.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
          } finally {
            if (null != urlConnection) {
              urlConnection.disconnect();
            }
          }
          try {
            // The reply must hold both openid and unionid; if either is missing, getString throws
            // and the only result is that the progress is hidden.
            if (!TextUtils.isEmpty(builder.toString())) {
              JSONObject object = new JSONObject(builder.toString());
              final String openId = object.getString("openid");
              String unionId = object.getString("unionid");
              // Same signature rule as for QQ, sent together with the unionid.
              String signature = HashUtils.encode(HashUtils.digest(openId.replace("_", "").replace("-", "")));
              commonHelper.bindWeixin(openId, signature, unionId, new BindResultCallback(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN));
            }
          } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
          }
        }
      }.start();
    }

    @Override
    public void onCancel() {
      showProgress(false);
      showToast(getString(R.string.tip_oauth_cancel));
    }

    @Override
    public void onError() {
      showProgress(false);
      showToast(getString(R.string.tip_oauth_error));
    }
  };

  /**
   * Starts the SDK login for QQ or WeChat; the result arrives later through qqListener or
   * wxListener.
   */
  private void bindMedia(AppRecord.MEDIA_TYPE mediaType) {
    switch (mediaType) {
      case MEDIA_QQ:
        if (tencent == null) {
          tencent = Tencent.createInstance(AppRecord.qqAppId, this);
        }
        // If a QQ session is already valid, this tap only logs it out and no login is started.
        if (tencent.isSessionValid()) {
          tencent.logout(this);
          showProgress(false);
        } else {
          tencent.login(this, "all", qqListener);
          waitingForAuth = true;
          showProgressWithMessage(true, getString(R.string.tip_binding));
        }
        break;
      case MEDIA_WEIXIN:
        // Fallback for when BaseApplication supplied no WeChat client.
        if (wxApi == null) {
          wxApi = WXAPIFactory.createWXAPI(this, AppRecord.wechatAppId, false);
          // 将该应用注册到微信
          wxApi.registerApp(AppRecord.wechatAppId);
        }

        // Both checks return before the progress dialog is shown, so these exits leave nothing to
        // hide.
        if (!wxApi.isWXAppInstalled()) {
          //提醒用户没有安装微信客户端
          showToast(getString(R.string.tip_install_wechat_client));
          return;
        }
        if (!wxApi.isWXAppSupportAPI()) {
          ToastUtils.show(this, getString(R.string.tip_wechat_version_is_no_compatible));
          return;
        }
        showProgressWithMessage(true, getString(R.string.tip_binding));

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // wxListener builds the token request only for this state value.
        req.state = "wx_bind";
        wxApi.sendReq(req);
        break;
      default:
        break;
    }
  }

  private void showUnbindDialog() {
    new DialogBuilder(this).setTitle(getString(R.string.tips))
        .setMessage(getString(bindType == 1 ? R.string.tip_bind_solve_re : R.string.tip_bind_solve))
        .setListener(new DialogBuilder.DialogClickListener() {
      @Override
      public void onConfirm(DialogBuilder dialogBuilder) {
        // The confirm does not unbind SIM here; it opens AccountBindSimActivity instead.
        if (bindType == 1) {
          //SIM解绑
          dialogBuilder.dismiss();
          startActivity(new Intent(AccountBindActivity.this, AccountBindSimActivity.class));
        } else {
          // Mail, QQ and WeChat are unbound on the server, with bindType passed as the type.
          commonHelper.unbind(bindType, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int statusCode, Object data, String contentType, String responseData) {
              handleResult(e, source, statusCode, (JSONObject) data, contentType, responseData);
            }

            public void handleResult(Exception e, AsyncHttpResponse source, int statusCode, JSONObject data, String contentType, String responseData) {
              try {
                int status = data.getInt("status");
                // Status 0 clears the matching flag, refreshes the account and redraws the rows;
                // the server's desc is shown whatever the status.
                if (status == 0) {
                  switch (bindType) {
                    case 1:
                      dataManager.setSimBound(false);
                      break;
                    case 2:
                      dataManager.setWxBound(false);
                      break;
                    case 3:
                      dataManager.setQqBound(false);
                      break;
                    case 4:
                      dataManager.setMailBound(false);
                      break;
                  }
                  commonHelper.updateAccount();
                  refreshBindStatus();
                }
                AccountBindActivity.this.showToast(data.getString("desc"));
              } catch (JSONException e1) {
                e1.printStackTrace();
              }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int statusCode, String errorMsg, String errorCode, String rawResponse) {
              showToast(errorMsg);
            }
          });
          dialogBuilder.dismiss();
        }
      }

      @Override
      public void onCancel(DialogBuilder dialogBuilder) {
        dialogBuilder.dismiss();
      }
    }).create().show();
  }


  /**
   * Callback for a bind request. On success it sets the bound flag for mediaType and clears the
   * tourist mark. Both outcomes post their work to the UI thread.
   */
  class BindResultCallback extends ApiCallback<JSONObject> {
    AppRecord.MEDIA_TYPE mediaType;

    public BindResultCallback(AppRecord.MEDIA_TYPE mediaType) {
      this.mediaType = mediaType;
    }

    @Override
    public void onFailure(Exception e, AsyncHttpResponse source, int statusCode, String errorMsg, String errorCode, String rawResponse) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A failed bind while logged in as "tourist" keeps the account marked as a tourist.
          if (dataManager.getLoginType().equals("tourist")) {
            dataManager.setTourist(true);
          }
          showToast(String.format("%s:%s", getString(R.string.tip_bind_failed), errorMsg));
          waitingForAuth = true;
          showProgress(false);
        }
      });
    }

    @Override
    public void onSuccess(Exception e, AsyncHttpResponse source, int statusCode, JSONObject data, String contentType, String responseData) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          switch (mediaType) {
            case MEDIA_SIM:
              dataManager.setSimBound(true);
              break;
            case MEDIA_QQ:
              dataManager.setQqBound(true);
              break;
            case MEDIA_WEIXIN:
              dataManager.setWxBound(true);
              break;
            case MEDIA_MAIL:
              dataManager.setMailBound(true);
              break;
            default:
              break;
          }
          // A successful bind of any kind turns a tourist account into a regular one.
          dataManager.setTourist(false);
          commonHelper.updateAccount();
          showToast(getString(R.string.tip_bind_completed));
          waitingForAuth = true;
          showProgress(false);
        }
      });
    }

    @Override
    public void onProgress(AsyncHttpResponse source, long current, long total, String contentType, String responseData) {
    }

    public void onFinish(AsyncHttpResponse source, String string, String contentType) {
    }
  }

  @Override
  public void onFunctionClick() {
  }

  @Override
  public void onBindInfoUpdated() {
    // refreshBindStatus touches views, so the redraw is posted to the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        refreshBindStatus();
      }
    });
  }

  @Override
  public void onProgress(int progress) {
  }

  @Override
  public void onFailed() {
  }

  @Override
  public void initProgressDialog() {
  }

  /**
   * Set once refreshBindStatus has asked the server, so that query runs at most once per activity
   * instance.
   */
  boolean statusQueried = false;

  /**
   * Number of bindings counted by refreshBindStatus; unbinding QQ or WeChat needs at least 2.
   */
  int boundCount = 0;
}
