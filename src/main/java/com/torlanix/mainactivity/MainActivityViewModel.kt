package com.torlanix.mainactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable

/** Loads what the main page shows after start-up and hands it to the shared action controller. */
class MainActivityViewModel(
    private val repo: MainActivityRepo,
    private val actionController: MainActivityActionController,
) : ViewModel() {
    private val disposables = CompositeDisposable()

    /** Queues the member tier dialog when the member has an event; the check is done either way. */
    fun checkMemberTierEvent() {
        disposables.add(
            repo.getMemberTierEvent().subscribe(
                { event ->
                    actionController.setMemberTierChecked(true)
                    actionController.setMemberTierEvent(event)
                    actionController.addAction(MainActivityActionController.MainPageActionType.MemberTier)
                    actionController.checkNextAction()
                },
                {
                    actionController.setMemberTierChecked(true)
                    actionController.checkNextAction()
                },
            ),
        )
    }

    override fun onCleared() {
        disposables.clear()
    }
}

class MainActivityViewModelFactory(
    private val repo: MainActivityRepo,
    private val actionController: MainActivityActionController,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainActivityViewModel(repo, actionController) as T
}
