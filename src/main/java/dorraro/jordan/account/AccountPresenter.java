/*
 * Presenter for the account screen with empty methods: the view passed to setView is not kept, and
 * start and dispose do nothing.
 */
package dorraro.jordan.account;

public class AccountPresenter implements AccountContract.Presenter {

    @Override
    public void setView(AccountContract.AccountView view) {

    }

    @Override
    public void start() {

    }

    @Override
    public void dispose() {

    }
}
