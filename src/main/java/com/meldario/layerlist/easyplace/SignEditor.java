package com.meldario.layerlist.easyplace;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the schematic text of a placed sign without opening the editor.
 */
@Environment(EnvType.CLIENT)
public final class SignEditor
{
    private SignEditor() {}

    /**
     * Writes the schematic text into a sign side that is still blank.
     *
     * @param pos the position
     * @param side the sign side being edited
     * @return {@code true} when the packet went out
     */
    public static boolean handleOpen(BlockPos pos, SignTextSlot side)
    {
        // Nothing is written while the module is inactive.
        if (!EasyPlaceModule.isActive())
        {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel world = mc.level;
        WorldSchematic schematic = schematicWorld();

        // The connection is needed to send the text; without a schematic there is no text to
        // write.
        if (world == null || mc.player == null || mc.player.connection == null || schematic == null)
        {
            return false;
        }

        // Only a sign in both the schematic and the world is handled.
        if (!(schematic.getBlockState(pos).getBlock() instanceof SignBlock) || !(world.getBlockState(pos).getBlock() instanceof SignBlock))
        {
            return false;
        }

        // A sign with no block entity in the world counts as blank.
        SignBlockEntity entity = world.getBlockEntity(pos) instanceof SignBlockEntity sign ? sign : null;

        // Only a side with all four lines empty is written, so existing text is never overwritten.
        if (!blank(entity == null ? null : entity.getText(side)))
        {
            // Already written on; leave it be.
            return false;
        }

        // With no sign entity in the schematic, all four lines are empty strings and the packet
        // still goes out.
        String[] lines = lines(schematic, pos, side);

        mc.player.connection.send(new ServerboundSignUpdatePacket(pos, List.of(lines), side));
        EpDebug.say("\u0442\u0430\u0431\u043b\u0438\u0447\u043a\u0430 " + EpDebug.at(pos) + ": \u0442\u0435\u043a\u0441\u0442 \u0438\u0437 \u0441\u0445\u0435\u043c\u044b, \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440 \u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u043c");

        return true;
    }

    /**
     * Whether all four lines of a sign side are empty.  A {@code null} text
     * counts as blank.
     */
    private static boolean blank(@Nullable SignText text)
    {
        if (text == null)
        {
            return true;
        }

        // A side is blank only when all four lines are empty.
        for (int line = 0; line < 4; line++)
        {
            if (!text.getMessages(false).get(line).getString().isEmpty())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The four lines of the schematic sign side; empty lines when the
     * schematic has no sign entity there or reading it fails.
     */
    private static String[] lines(WorldSchematic schematic, BlockPos pos, SignTextSlot side)
    {
        // These empty lines stay in place for any line not read from the schematic.
        String[] lines = {"", "", "", ""};

        try
        {
            // When reading fails partway, the lines already read are kept and the rest stay empty.
            if (schematic.getBlockEntity(pos) instanceof SignBlockEntity sign)
            {
                SignText text = sign.getText(side);

                for (int i = 0; i < 4; i++)
                {
                    lines[i] = text.getMessages(false).get(i).getString();
                }
            }
        }
        catch (RuntimeException | LinkageError e)
        {
        }

        return lines;
    }

    @Nullable
    private static WorldSchematic schematicWorld()
    {
        // Null on failure makes handleOpen leave the sign alone.
        try
        {
            return SchematicWorldHandler.getSchematicWorld();
        }
        catch (RuntimeException | LinkageError e)
        {
            return null;
        }
    }
}
