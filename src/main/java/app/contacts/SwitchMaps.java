package app.contacts;

// Maps enum ordinals to the case indices used by switch statements.
public abstract class SwitchMaps {
    /**
     * The ordinals are written as literals, so reordering ContactAction or ReachKind changes the
     * mapping. ContactAction needs at least 3 constants and ReachKind at least 7, or the static
     * initializer throws.
     */
    public static final int[] $SwitchMap$app$contacts$ContactAction;

    static {
        // The index is the enum ordinal and the value is the case number. An ordinal left unset
        // stays 0 and matches no case.
        int[] actionMap = new int[ContactAction.values().length];
        try {
            actionMap[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ContactAction action = ContactAction.CALL;
            actionMap[2] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ContactAction action = ContactAction.CALL;
            actionMap[1] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$contacts$ContactAction = actionMap;
        int[] kindMap = new int[ReachKind.values().length];
        try {
            kindMap[1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[6] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[5] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[4] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ReachKind kind = ReachKind.PHONE;
            kindMap[0] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
