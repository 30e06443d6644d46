package app.contacts;

import com.fentaza.chiami.ui.TileActions;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Each TileActions index appears only once across the list, and so does each SettingsIntents
 * index. The last three tiles have no TileResources and pass a TileActions in the fifth slot
 * instead, with 96 as the trailing int. "dark_mode" alone uses 16; all other tiles use 112.
 */
public abstract class SettingsTiles {
    /**
     * Each tile gives a key string, two resource ids, an optional TileResources, an optional extra
     * action, a main action and a trailing int. The list keeps the order written here, so moving
     * an entry moves that tile.
     */
    public static final List TILES = CollectionsKt.listOf(new SettingsTile[]{new SettingsTile("home_app", 2131755680, 2131755662, new TileResources(2131755288, 2131755287, 2131755289, 2131755286, 2131755285, null), null, new TileActions(7), 112), new SettingsTile("screen_timeout", 2131755686, 2131755668, new TileResources(2131755326, 2131755325, 2131755327, 2131755324, 2131755323, null), null, new TileActions(9), 112), new SettingsTile("display", 2131755678, 2131755660, new TileResources(2131755277, 2131755276, 2131755278, 2131755275, 2131755274, null), null, new TileActions(20), 112), new SettingsTile("text_size", 2131755688, 2131755670, new TileResources(2131755320, 2131755319, 2131755322, 2131755318, 2131755317, new TileActions(21)), null, new TileActions(22), 112), new SettingsTile("dark_mode", 2131755335, 2131755226, new TileResources(2131755261, 2131755260, 2131755262, 2131755259, 2131755258, null), null, new TileActions(23), 16), new SettingsTile("sound", 2131755689, 2131755671, new TileResources(2131755310, 2131755309, 2131755311, 2131755308, 2131755307, null), null, new TileActions(24), 112), new SettingsTile("dnd", 2131755685, 2131755667, new TileResources(2131755282, 2131755281, 2131755284, 2131755280, 2131755279, new TileActions(25)), null, new TileActions(26), 112), new SettingsTile("wifi", 2131755690, 2131755672, new TileResources(2131755331, 2131755330, 2131755333, 2131755329, 2131755328, new TileActions(27)), null, new TileActions(18), 112), new SettingsTile("mobile_data", 2131755337, 2131755228, new TileResources(2131755266, 2131755265, 2131755268, 2131755264, 2131755263, new TileActions(28)), null, new TileActions(29), 112), new SettingsTile("bluetooth", 2131755677, 2131755659, new TileResources(2131755256, 2131755255, 2131755257, 2131755254, 2131755253, null), null, new SettingsIntents(0), 112), new SettingsTile("airplane", 2131755334, 2131755225, new TileResources(2131755246, 2131755245, 2131755247, 2131755244, 2131755243, null), null, new SettingsIntents(1), 112), new SettingsTile("battery", 2131755676, 2131755658, new TileResources(2131755251, 2131755250, 2131755252, 2131755249, 2131755248, null), null, new SettingsIntents(2), 112), new SettingsTile("language", 2131755681, 2131755663, new TileResources(2131755293, 2131755292, 2131755295, 2131755291, 2131755290, new SettingsIntents(3)), null, new SettingsIntents(4), 112), new SettingsTile("location", 2131755682, 2131755664, new TileResources(2131755299, 2131755298, 2131755300, 2131755297, 2131755296, null), null, new SettingsIntents(5), 112), new SettingsTile("lock", 2131755683, 2131755665, new TileResources(2131755304, 2131755303, 2131755306, 2131755302, 2131755301, new TileActions(8)), null, new TileActions(10), 112), new SettingsTile("storage", 2131755687, 2131755669, new TileResources(2131755315, 2131755314, 2131755316, 2131755313, 2131755312, null), null, new TileActions(11), 112), new SettingsTile("date", 2131755679, 2131755661, new TileResources(2131755272, 2131755271, 2131755273, 2131755270, 2131755269, null), null, new TileActions(12), 112), new SettingsTile("dnd_access", 2131755336, 2131755227, null, new TileActions(13), new TileActions(14), 96), new SettingsTile("modify_settings", 2131755338, 2131755229, null, new TileActions(15), new TileActions(16), 96), new SettingsTile("usage_access", 2131755339, 2131755230, null, new TileActions(17), new TileActions(19), 96)});
}
