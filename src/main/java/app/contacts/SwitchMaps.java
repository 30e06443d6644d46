package app.contacts;

// Maps enum ordinals to the case indices used by switch statements.
public abstract class SwitchMaps {
    /**
     * The ordinals are written as literals, so reordering Action or Channel changes the
     * mapping. Action needs at least 3 constants and Channel at least 7, or the static
     * initializer throws.
     */
    public static final int[] $SwitchMap$app$contacts$ContactAction;

    static {
        // The index is the enum ordinal and the value is the case number. An ordinal left unset
        // stays 0 and matches no case.
        int[] actionMap = new int[Action.values().length];
        try {
            actionMap[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Action action = Action.CALL;
            actionMap[2] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Action action = Action.CALL;
            actionMap[1] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$contacts$ContactAction = actionMap;
        int[] kindMap = new int[Channel.values().length];
        try {
            kindMap[1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[6] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[5] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[4] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Channel kind = Channel.PHONE;
            kindMap[0] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
