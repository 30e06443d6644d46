package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import app.contacts.Contact

/** The first-run setup of the phone. */
class SetupActivity : BaseActivity() {
    companion object {
        @JvmStatic fun onStartClicked(a: SetupActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSkipClicked(a: SetupActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onDoneClicked(a: SetupActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFirstDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSecondDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onThirdDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFourthDialogClick(a: SetupActivity, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onActivityResultReceived(a: SetupActivity, result: ActivityResult): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onUriPicked(a: SetupActivity, uri: Uri?): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onFirstBooleanResult(a: SetupActivity, granted: Boolean): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onSecondBooleanResult(a: SetupActivity, granted: Boolean): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onThirdBooleanResult(a: SetupActivity, granted: Boolean): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun firstContactAction(a: SetupActivity, contact: Contact): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun secondContactAction(a: SetupActivity, contact: Contact): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun thirdContactAction(a: SetupActivity, contact: Contact): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun fourthContactAction(a: SetupActivity, contact: Contact): Any = throw NotImplementedError("issue 10")
    }
}
