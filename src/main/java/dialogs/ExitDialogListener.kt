package dialogs

/** What the exit sheet reports: the user confirmed leaving, or dismissed the sheet. */
interface ExitDialogListener {
    fun onExit()

    fun onCancel()
}
