package unnamed;

/**
 * State kept by MenuScreen for its open panel. Nothing reads it yet.
 */
public class PanelState {
}
