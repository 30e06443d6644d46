package com.fentaza.chiami.ui

import android.content.DialogInterface
import android.view.View
import app.contacts.ItemSpec
import app.contacts.RemoteHelpTopic

/** How-to help on using Android, by topic. */
class AndroidHelpActivity : BaseActivity() {
    /** A help topic as shown in the list. */
    class ShownTopic

    companion object {
        @JvmStatic fun onButtonClick(a: AndroidHelpActivity, view: View): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onItemSpecChosen(a: AndroidHelpActivity, spec: ItemSpec): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onRemoteTopicChosen(a: AndroidHelpActivity, topic: RemoteHelpTopic): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun firstHelpAction(a: AndroidHelpActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun secondHelpAction(a: AndroidHelpActivity): Any = throw NotImplementedError("issue 10")
        @JvmStatic fun onTopicDialogClick(topic: ShownTopic, dialog: DialogInterface, which: Int): Unit = throw NotImplementedError("issue 10")
        @JvmStatic fun onTopicClick(a: AndroidHelpActivity, topic: ShownTopic, view: View): Unit = throw NotImplementedError("issue 10")
    }
}
