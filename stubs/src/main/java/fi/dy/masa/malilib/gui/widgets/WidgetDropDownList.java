// Stand-in for MaLiLib's WidgetDropDownList: a box with the selected entry that opens into a list.
package fi.dy.masa.malilib.gui.widgets;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public class WidgetDropDownList<T> {
    protected final Font textRenderer;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final int maxHeight;
    protected final int maxVisibleEntries;
    protected final List<T> entries;
    @Nullable
    protected T selectedEntry;
    protected boolean isOpen;
    protected int scrollStart;

    public WidgetDropDownList(int x, int y, int width, int height, int maxHeight, int maxVisibleEntries, List<T> entries) {
        this.textRenderer = Minecraft.getInstance().font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxHeight = maxHeight;
        this.entries = new ArrayList<>(entries);
        // The open list shows as many rows as fit below the box in maxHeight.
        this.maxVisibleEntries = Math.max(1, Math.min(maxVisibleEntries, Math.max(1, (maxHeight - height) / height)));
    }

    public void setSelectedEntry(T entry) {
        this.selectedEntry = this.entries.contains(entry) ? entry : null;
    }

    protected void setSelectedEntry(int index) {
        this.selectedEntry = index >= 0 && index < this.entries.size() ? this.entries.get(index) : null;
    }

    @Nullable
    public T getSelectedEntry() {
        return this.selectedEntry;
    }

    protected String getDisplayString(T entry) {
        return String.valueOf(entry);
    }

    private int visibleCount() {
        return Math.min(this.maxVisibleEntries, this.entries.size());
    }

    private int totalHeight() {
        return this.isOpen ? this.height * (1 + this.visibleCount()) : this.height;
    }

    public boolean isMouseOver(int mouseX, int mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.totalHeight();
    }

    /** A click on the box toggles the list; a click on a row selects that entry and closes it. */
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();
        if (!this.isMouseOver(mouseX, mouseY)) {
            if (this.isOpen) {
                this.isOpen = false;
                return true;
            }
            return false;
        }
        if (mouseY < this.y + this.height) {
            this.isOpen = !this.isOpen;
            return true;
        }
        int row = (mouseY - this.y - this.height) / this.height;
        int index = this.scrollStart + row;
        if (index >= 0 && index < this.entries.size()) {
            this.setSelectedEntry(index);
        }
        this.isOpen = false;
        return true;
    }

    public boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (!this.isOpen || !this.isMouseOver((int) mouseX, (int) mouseY) || vertical == 0) {
            return false;
        }
        int maxStart = Math.max(0, this.entries.size() - this.visibleCount());
        this.scrollStart = Math.max(0, Math.min(maxStart, this.scrollStart + (vertical < 0 ? 1 : -1)));
        return true;
    }

    /**
     * Only Escape is handled in this stub; MaLiLib's drop-down also feeds typed keys to its search
     * field to filter the shown entries.
     */
    public boolean onKeyTyped(KeyEvent input) {
        if (this.isOpen && input.key() == InputConstants.KEY_ESCAPE) {
            this.isOpen = false;
            return true;
        }
        return false;
    }

    public void render(GuiContext ctx, int mouseX, int mouseY, boolean selected) {
        ctx.fill(this.x, this.y, this.x + this.width, this.y + this.totalHeight(), 0xFFC0C0C0);
        ctx.fill(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.totalHeight() - 1, 0xFF101010);
        int textY = this.y + (this.height - this.textRenderer.lineHeight) / 2 + 1;
        String current = this.selectedEntry != null ? this.getDisplayString(this.selectedEntry) : "-";
        ctx.drawString(this.textRenderer, current, this.x + 4, textY, 0xFFE0E0E0, false);
        ctx.drawString(this.textRenderer, this.isOpen ? "\u25b2" : "\u25bc", this.x + this.width - 10, textY, 0xFFE0E0E0, false);
        if (!this.isOpen) {
            return;
        }
        for (int i = 0; i < this.visibleCount(); i++) {
            int index = this.scrollStart + i;
            if (index >= this.entries.size()) {
                break;
            }
            T entry = this.entries.get(index);
            int rowY = this.y + this.height * (i + 1);
            boolean hover = mouseX >= this.x && mouseX < this.x + this.width && mouseY >= rowY && mouseY < rowY + this.height;
            if (hover || entry == this.selectedEntry) {
                ctx.fill(this.x + 1, rowY, this.x + this.width - 1, rowY + this.height, hover ? 0xFF404060 : 0xFF303030);
            }
            ctx.drawString(this.textRenderer, this.getDisplayString(entry), this.x + 4,
                    rowY + (this.height - this.textRenderer.lineHeight) / 2 + 1, 0xFFE0E0E0, false);
        }
    }
}
