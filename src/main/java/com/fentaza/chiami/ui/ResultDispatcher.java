/*
 * Gives twelve screens a shared one-argument callback: the constructor pairs a kind with the
 * object that owns the handler, and invoke casts its argument to what that kind's handler takes
 * before returning the handler's result. Kinds 0 to 10 each name one handler, and any other value
 * goes to UpdateActivity.postProgress.
 */
package com.fentaza.chiami.ui;

import app.contacts.LaunchableApp;
import app.contacts.MarketItem;
import app.contacts.ReachMethod;
import app.contacts.Sponsor;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.functions.Function1;

/** One-argument callback; {@code kind} picks the handler for the captured target. */
public final class ResultDispatcher implements Function1<Object, Object> {
	public final int kind;

	/**
	 * Its type depends on kind: the handler activity for most kinds, and an AppCompatActivity for kind 8. A
	 * mismatch throws ClassCastException only when invoke runs.
	 */
	public final Object target;

	public ResultDispatcher(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object invoke(Object o) {
		// Argument types per kind: MarketItem for 0, PhoneApp for 1 and 4, LaunchableApp for 2 and
		// 6, ReachMethod for 3, Sponsor for 10, Boolean for 7 to 9 and Integer for 5 and the
		// default; Booleans and Integers are unboxed, so a null argument throws
		// NullPointerException there. For example, kind 5 with 3 calls onPositionSelected with 3.
		switch (kind) {
			case 0:
				return HealthSettingsActivity.onItemLoaded((HealthSettingsActivity)this.target, (MarketItem)o);
			case 1:
				return AppBinActivity.onAppPicked((AppBinActivity)this.target, (AppPicker.PhoneApp)o);
			case 2:
				return AppDrawerActivity.onAppSelected((AppDrawerActivity)this.target, (LaunchableApp)o);
			case 3:
				return FaceMethodActivity.onMethodSelected((FaceMethodActivity)this.target, (ReachMethod)o);
			case 4:
				return FaceWallActivity.addAppToFrontRow((FaceWallActivity)this.target, (AppPicker.PhoneApp)o);
			case 5:
				return FamilyActivity.onPositionSelected((FamilyActivity)this.target, ((Integer)o).intValue());
			case 6:
				return FavouritesActivity.onFavouritePicked((FavouritesActivity)this.target, (LaunchableApp)o);
			case 7:
				return FunnyFaceStudio.setProgressVisible((FunnyFaceStudio)this.target, ((Boolean)o).booleanValue());
			case 8:
				return LockScreenOffer.showErrorToast((AppCompatActivity)this.target, ((Boolean)o).booleanValue());
			case 9:
				return OwnerInfoEditActivity.onFinishRequested((OwnerInfoEditActivity)this.target, ((Boolean)o).booleanValue());
			case 10:
				return SponsorsActivity.onSponsorClicked((SponsorsActivity)this.target, (Sponsor)o);
			default:
				return UpdateActivity.postProgress((UpdateActivity)this.target, ((Integer)o).intValue());
		}
	}
}
