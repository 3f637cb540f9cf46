/*
 * Shows a QR code for either a group (state 11) or a member (state 10), passed in the intent as
 * the group or member object. The code is drawn on a worker thread by QrCodeUtils and handed to
 * the UI through handler as message 1031, which also hides the progress shown when drawing began.
 * When the flag with value 4 is set in AppRecord.channelFlags, a long press on the code opens a
 * share dialog with the bitmap; otherwise the long-press hint text is hidden.
 */
package com.alreza.main.ui.me;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.dialog.QQAndWeiChatShareDialog;
import com.alreza.common.utils.QrCodeUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.main.R;
import com.alreza.main.manager.avatar.AvatarLoader;
import com.alreza.main.base.BaseMainActivity;

public class QRGroupActivity extends BaseMainActivity {
    ImageView qrImageView;
    private Bitmap qrBitmap;
    private GroupModel group;
    private MemberModel member;
    private int state;
    private QQAndWeiChatShareDialog shareDialog;

    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView signatureView;
    private TextView qrStrView;
    private TextView longQrText;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showProgress(false);
            switch (msg.what) {
                case 1031:
                    if (msg.obj instanceof Bitmap) {
                        qrImageView.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing state extra gives 0 and calls finish(). finish() only schedules closing, so
        // the rest of onCreate still runs, and initViews then matches neither branch.
        state = getIntent().getIntExtra("state", 0);
        group = (GroupModel) getIntent().getSerializableExtra("group");
        member = (MemberModel) getIntent().getSerializableExtra("member");
        if (state == 0) {
            finish();
        }

        // container and titleView come from BaseMainActivity; this screen's layout is inflated
        // into container.
        container.setBackgroundColor(getResources().getColor(R.color.bg_gray_default));
        getLayoutInflater().inflate(R.layout.activity_qr, container, true);
        initViews();
    }

    private void initViews() {
        AvatarLoader avatarManager = AvatarLoader.getInstance(getApplicationContext());
        avatarView = findViewById(R.id.iv_me_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        signatureView = findViewById(R.id.tv_person_sign);
        qrStrView = findViewById(R.id.tv_qr_str);
        longQrText = findViewById(R.id.tv_qr_long);
        qrImageView = findViewById(R.id.iv_qr_code);
        // Group mode: shows the group name and the default group icon, hides the signature, and
        // builds the QR from the group id with groupQr set. The group extra must be present.
        if (state == 11) {
            titleView.setText(R.string.ctrl_group_qr);
            nicknameView.setText(group.getGName());
            signatureView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.icon_group_default);
            generateQrCode(0, false, true, group.getGID());
        }
        // Member mode: shows the name, or the WID when the name is empty, an id line with the WID,
        // and a QR built from the UID. The hint text is the device variant when DType is 1.
        if (state == 10) {
            titleView.setText(R.string.ctrl_my_qr);
            nicknameView.setText(!TextUtils.isEmpty(member.getName()) ? member.getName() : member.getWID());
            signatureView.setText(getString(R.string.ctrl_user_id_me) + member.getWID());
            generateQrCode(0, false, false, member.getUID());
            avatarManager.loadAvatar(member.getImgID(), avatarView);
            qrStrView.setText(getString((member.getDType() == 1) ? R.string.tip_qr_str_device : R.string.tip_qr_str));
        }

        if ((AppRecord.channelFlags & 4) == 4) {
            qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (shareDialog == null) {
                        shareDialog = new QQAndWeiChatShareDialog(QRGroupActivity.this);
                    }
                    // qrBitmap is written by the worker thread, so a long press before drawing
                    // finishes shares null.
                    shareDialog.setShareBitmap(qrBitmap);
                    shareDialog.show();
                    return true;
                }
            });
        } else {
            longQrText.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the bitmap on a new thread, keeps it in qrBitmap for sharing, and posts it to handler
     * for display.
     */
    private void generateQrCode(final int type, final boolean longQr, final boolean groupQr, final String uid) {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                qrBitmap = QrCodeUtils.createQrCode(type, longQr, groupQr, uid);
                handler.obtainMessage(1031, qrBitmap).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A state of 10 reports the member-code page; every other value reports the group-code
        // page.
        MobclickAgent.onPageStart((state == 10) ? "ACTION_ME_SET_MY_CODE" : "ACTION_ME_SET_GROUP_CODE");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd((state == 10) ? "ACTION_ME_SET_MY_CODE" : "ACTION_ME_SET_GROUP_CODE");
    }
}
