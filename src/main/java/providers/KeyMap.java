package providers;

import java.util.Map;

/**
 * The view-model keys of an activity component: the class name of each view model the graph
 * builds.
 */
public final class KeyMap {

    /**
     * AppPreferences reads only the keys of this map.
     */
    public final Map<String, Boolean> map;

    public KeyMap(Map<String, Boolean> map) {
        this.map = map;
    }
}
