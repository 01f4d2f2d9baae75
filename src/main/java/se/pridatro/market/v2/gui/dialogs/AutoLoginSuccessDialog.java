/*
 * Shows a transparent dialog confirming automatic login, with the account's display name and, when
 * an avatar URI is given, a circle-cropped profile picture loaded through the injected
 * ImageLoader. The OK button dismisses it, and it dismisses itself at once when there is no
 * account data or no name to show.
 */
package se.pridatro.market.v2.gui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import se.pridatro.market.core.R;
import se.pridatro.market.v2.com.sweb.requests.AccountInfoResource;
import se.pridatro.market.v2.gui.DependencyInjectionDialog;
import se.pridatro.market.v2.model.sources.ImageLoader;

public class AutoLoginSuccessDialog extends DependencyInjectionDialog {

  private final AccountInfoResource.AccountInfoResp.AccountInfos mAccountInfos;

  /**
   * Used only when the account has a non-empty avatarUri.
   */
  @Inject
  protected ImageLoader imageLoader;

  public AutoLoginSuccessDialog(Context context, AccountInfoResource.AccountInfoResp.AccountInfos accountInfos) {
    super(context, R.style.TransparentDialog);
    this.mAccountInfos = accountInfos;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Clears the window background so that only the layout's own views are drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    setContentView(R.layout.dialog_autologin_success);
    Button button = (Button) findViewById(R.id.dialog_autologin_success_okButton);
    button.setOnClickListener(v -> dismiss());

    // TextUtils.isEmpty treats null as empty, so both names null or empty closes the dialog before
    // any view is filled.
    if (mAccountInfos == null || (TextUtils.isEmpty(mAccountInfos.displayName) && TextUtils.isEmpty(mAccountInfos.displayNameSub))) {
      dismiss();
      return;
    }

    TextView loginNameTextView = (TextView) findViewById(R.id.dialog_autologin_success_loginNameTextView);

    // displayName wins and displayNameSub is the fallback; for example an empty displayName and
    // displayNameSub "x" shows "x".
    if (!TextUtils.isEmpty(mAccountInfos.displayName)) {
      loginNameTextView.setText(mAccountInfos.displayName);
    } else if (!TextUtils.isEmpty(mAccountInfos.displayNameSub)) {
      loginNameTextView.setText(mAccountInfos.displayNameSub);
    }

    if (!TextUtils.isEmpty(mAccountInfos.avatarUri)) {
      ImageView profileImageView = (ImageView) findViewById(R.id.dialog_autologin_success_profileImageView);
      // The club_profile_pic drawable is passed as the placeholder, and CropCircleTransformation
      // crops the loaded image to a circle.
      imageLoader.loadImage(getContext(), mAccountInfos.avatarUri, R.drawable.club_profile_pic, true, profileImageView, new CropCircleTransformation());
    }
  }

}
