package com.fentaza.chiami.ui;

/** Runnable that passes the captured target to one of four handlers, chosen by {@code kind}. */
public final class ActionRunnable implements Runnable {
	public final int kind;

	/**
	 * Its class must match kind: UpdateActivity for 0, FunnyFaceStudio for 1, ManageFacesActivity
	 * for 2, and SponsorBar for any other kind.
	 */
	public final Object target;

	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				UpdateActivity.finishActivity((UpdateActivity)this.target);
				break;
			case 1:
				FunnyFaceStudio.bounceReset((FunnyFaceStudio)this.target);
				break;
			case 2:
				ManageFacesActivity.refreshFaces((ManageFacesActivity)this.target);
				break;
			default:
				SponsorBar.showNextSponsor((SponsorBar)this.target);
		}
	}
}
