// Stand-in for MaLiLib's GuiBase: a Screen with a String title, parent, buttons, draw passes and input handlers.
package fi.dy.masa.malilib.gui;

import fi.dy.masa.malilib.gui.button.ButtonBase;
import fi.dy.masa.malilib.gui.button.IButtonActionListener;
import fi.dy.masa.malilib.hotkeys.KeybindMulti;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class GuiBase extends Screen {
    protected String title = "";
    protected int fontHeight;
    @Nullable
    private Screen parent;
    private final List<ButtonEntry> buttons = new ArrayList<>();

    private record ButtonEntry(ButtonBase button, IButtonActionListener listener) {
    }

    protected GuiBase() {
        super(Component.empty());
        this.fontHeight = this.font.lineHeight;
    }

    public GuiBase setParent(@Nullable Screen parent) {
        this.parent = parent;
        return this;
    }

    @Nullable
    public Screen getParent() {
        return this.parent;
    }

    public String getTitleString() {
        return this.title;
    }

    @Override
    protected void init() {
        this.fontHeight = this.font.lineHeight;
        this.initGui();
    }

    public void initGui() {
        this.clearElements();
    }

    protected void clearElements() {
        this.buttons.clear();
    }

    public <T extends ButtonBase> T addButton(T button, IButtonActionListener listener) {
        this.buttons.add(new ButtonEntry(button, listener));
        return button;
    }

    public int getStringWidth(String text) {
        return this.font.width(text);
    }

    /**
     * Always true in this stub, unlike MaLiLib's GuiBase, which draws button hover text only while
     * this screen is the current screen.
     */
    public boolean shouldRenderHoverStuff() {
        return true;
    }

    public static void openGui(@Nullable Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    /** Closes this screen, back to the parent when showParent is set. */
    public void closeGui(boolean showParent) {
        openGui(showParent ? this.parent : null);
    }

    private static boolean isKeyDown(int key) {
        return KeybindMulti.isKeyDown(key) || Minecraft.getInstance().getWindow().isKeyDown(key);
    }

    public static boolean isCtrlDown() {
        return isKeyDown(InputConstants.KEY_LCONTROL) || isKeyDown(InputConstants.KEY_RCONTROL);
    }

    public static boolean isShiftDown() {
        return isKeyDown(InputConstants.KEY_LSHIFT) || isKeyDown(InputConstants.KEY_RSHIFT);
    }

    // ----- drawing: background, title, buttons, contents, hover texts -----

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        GuiContext ctx = GuiContext.fromGuiGraphics(graphics);
        this.drawScreenBackground(ctx, mouseX, mouseY);
        this.drawTitle(ctx, mouseX, mouseY, partialTicks);
        for (ButtonEntry entry : List.copyOf(this.buttons)) {
            entry.button().render(ctx, mouseX, mouseY, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        this.drawContents(ctx, mouseX, mouseY, partialTicks);
        this.drawButtonHoverTexts(ctx, mouseX, mouseY, partialTicks);
    }

    protected void drawScreenBackground(GuiContext ctx, int mouseX, int mouseY) {
        ctx.fill(0, 0, this.width, this.height, 0xB0000000);
    }

    protected void drawTitle(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        ctx.drawString(this.font, this.getTitleString(), 20, 10, 0xFFFFFFFF, true);
    }

    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
    }

    protected void drawButtonHoverTexts(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        if (!this.shouldRenderHoverStuff()) {
            return;
        }
        for (ButtonEntry entry : this.buttons) {
            ButtonBase button = entry.button();
            if (button.hasHoverText() && button.isMouseOver()) {
                List<String> lines = button.getHoverStrings();
                int w = 0;
                for (String line : lines) {
                    w = Math.max(w, this.font.width(line));
                }
                int x = mouseX + 12;
                int y = mouseY - 12;
                ctx.fill(x - 3, y - 3, x + w + 3, y + lines.size() * 10 + 1, 0xF0100010);
                for (int i = 0; i < lines.size(); i++) {
                    ctx.drawString(this.font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
                }
                return;
            }
        }
    }

    // ----- input: Screen events go to the MaLiLib-style handlers -----

    @Override
    public boolean keyPressed(KeyEvent event) {
        return this.onKeyTyped(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.onCharTyped(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return this.onMouseClicked(event, doubleClick) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return this.onMouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return this.onMouseDragged(event, dragX, dragY);
    }

    /** Escape closes the screen and shows the parent. */
    public boolean onKeyTyped(KeyEvent event) {
        if (event.key() == InputConstants.KEY_ESCAPE) {
            this.closeGui(true);
            return true;
        }
        return false;
    }

    public boolean onCharTyped(CharacterEvent event) {
        return false;
    }

    /** The first enabled button under the mouse runs its action listener. */
    public boolean onMouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (ButtonEntry entry : List.copyOf(this.buttons)) {
            ButtonBase button = entry.button();
            if (button.onMouseClicked(event, doubleClick)) {
                if (entry.listener() != null) {
                    entry.listener().actionPerformedWithButton(button, event.button());
                }
                return true;
            }
        }
        return false;
    }

    public boolean onMouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean onMouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    /**
     * Screen's mouseScrolled is not routed here in this stub, so this runs only when called
     * directly; MaLiLib's GuiBase calls it from its mouseScrolled override.
     */
    public boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }
}
