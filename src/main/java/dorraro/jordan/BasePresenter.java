/*
 * Declares the two lifecycle calls, start and dispose, that presenters implement.
 */
package dorraro.jordan;

public interface BasePresenter {

    void start();

    void dispose();
}
