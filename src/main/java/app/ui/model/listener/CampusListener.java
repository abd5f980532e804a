package app.ui.model.listener;

/**
 * A ModelListener to subclass, overriding only the events wanted.
 */
public abstract class CampusListener implements ModelListener {
}
