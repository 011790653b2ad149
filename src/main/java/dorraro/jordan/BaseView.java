package dorraro.jordan;

/**
 * @param <T> Presenter
 */
public interface BaseView<T> {

    /**
     * Lets the view receive its presenter of type T after construction.
     */
    void setPresenter(T presenter);
}
