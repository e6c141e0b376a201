package app.main.feature.core.base

// The bottom dialogs' base is the shared dialog base.
typealias ActivityClickListener = app.core.ui.view.dialog.common.base.BaseDialog
