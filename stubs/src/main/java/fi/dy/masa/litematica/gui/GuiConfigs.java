// Stand-in for Litematica's config screen: the row of config tab buttons, the selected tab's
// option names listed under it.
package fi.dy.masa.litematica.gui;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.render.GuiContext;
import java.util.ArrayList;
import java.util.List;

public class GuiConfigs extends GuiBase {
    public GuiConfigs() {
        this.title = "Litematica - Configs";
    }

    @Override
    public void initGui() {
        super.initGui();
        int x = 10;
        int y = 26;
        for (ConfigGuiTab tab : ConfigGuiTab.values()) {
            if (tab == ConfigGuiTab.ALL) {
                continue;
            }
            ButtonGeneric button = new ButtonGeneric(x, y, -1, 20, tab.getDisplayName());
            button.setEnabled(DataManager.getConfigGuiTab() != tab);
            this.addButton(button, (btn, mouseButton) -> {
                DataManager.setConfigGuiTab(tab);
                this.initGui();
            });
            x += button.getWidth() + 2;
        }
    }

    /** Lists the selected tab's options with their values under the tab row. */
    @Override
    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        int y = 56;
        for (IConfigBase config : this.getConfigs()) {
            // Plain read-only text here; Litematica shows editable option widgets.
            ctx.drawString(this.font, config.getName() + ": " + config.getAsJsonElement(), 12, y, 0xFFFFFFFF, true);
            y += 12;
        }
    }

    /** The options shown on the selected tab. */
    public List<IConfigBase> getConfigs() {
        ConfigGuiTab tab = DataManager.getConfigGuiTab();
        List<IConfigBase> list = new ArrayList<>();
        // The Info Overlays, Colors and Hotkeys tabs get an empty list here; Litematica shows each
        // tab's own options.
        if (tab == ConfigGuiTab.GENERIC || tab == ConfigGuiTab.ALL) {
            list.addAll(Configs.Generic.OPTIONS);
        }
        if (tab == ConfigGuiTab.VISUALS || tab == ConfigGuiTab.ALL) {
            list.addAll(Configs.Visuals.OPTIONS);
        }
        return list;
    }

    public enum ConfigGuiTab {
        ALL("All"),
        GENERIC("Generic"),
        INFO_OVERLAYS("Info Overlays"),
        VISUALS("Visuals"),
        COLORS("Colors"),
        HOTKEYS("Hotkeys");

        private final String displayName;

        ConfigGuiTab(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return this.displayName;
        }
    }
}
