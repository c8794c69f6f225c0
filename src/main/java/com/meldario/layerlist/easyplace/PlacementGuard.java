package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.util.EasyPlaceProtocol;
import fi.dy.masa.litematica.util.PlacementHandler;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.InventoryUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Decides at the moment of a click whether it passes as is, is dropped, or is
 * rewritten (another hit, another look, or a state fix of the cell).
 */
@Environment(EnvType.CLIENT)
public final class PlacementGuard {

  public sealed interface Decision
      permits Decision.Pass, Decision.Cancel, Decision.Water, Decision.Click, Decision.Fix {

    Decision PASS = new Pass();
    /** The click is dropped. */
    Decision CANCEL = new Cancel();

    /** The click goes through unchanged. */
    record Pass() implements Decision {}
    record Cancel() implements Decision {}

    /** Place water into the replaceable cell {@code pos} with the look {@code pose}. */
    record Water(BlockPos pos, LookSpoof.Pose pose, BlockState world) implements Decision {}

    /**
     * Rewrite the click with another hit and/or look. A {@code null} hit or pose keeps
     * the original one; {@code markPos}/{@code markState} name the cell being worked on.
     */
    record Click(@Nullable BlockHitResult hit, @Nullable LookSpoof.Pose pose,
                 @Nullable BlockPos markPos, @Nullable BlockState markState) implements Decision {

      /** Whether the event actually changes anything and must be rebuilt. */
      public boolean rewrites() { return hit != null || pose != null; }
    }

    /** Correct the state of the existing block at {@code pos} towards the schematic. */
    record Fix(BlockPos pos, BlockState schematic, BlockState world, Direction face) implements Decision {}
  }

  private PlacementGuard() {}

  /** Whether the stack is a shulker box that still holds items. */
  static boolean filledShulker(ItemStack stack) {
    return stack.getItem() instanceof BlockItem block
        && block.getBlock() instanceof ShulkerBoxBlock
        && InventoryUtils.shulkerBoxHasItems(stack);
  }

  /** Decides what to do with a right click on a block. */
  public static Decision decide(LocalPlayer player, InteractionHand hand, BlockHitResult rawHit) {
    if (!EasyPlaceModule.isActive() || AutoPlaceState.isOwnClick()) {
      return Decision.PASS;
    }
    if (ContainerClick.shouldPass(rawHit)) {
      EpDebug.say("клик по контейнеру проходит как есть");
      return Decision.PASS;
    }
    var world = Minecraft.getInstance().level;
    var window = LayerListConfigs.EP_AUTOMATION_WINDOW.getIntegerValue();
    if (world == null || !AutoPlaceState.isAutomated(window)) {
      return Decision.PASS;
    }
    var schematic = schematicWorld();
    if (schematic == null) {
      return Decision.PASS;
    }
    var stack = player.getItemInHand(hand);
    if (stack.isEmpty()) {
      return Decision.PASS;
    }
    // Hits of a subclass of BlockHitResult are handled separately.
    if (rawHit.getClass() != BlockHitResult.class) {
      return decideForeign(world, schematic, stack, hand, rawHit);
    }
    // sanitize returns null when the raw hit can stay; a non-null result means even a passed click
    // must be rebuilt, see below.
    var clean = PlainHits.sanitize(player, rawHit);
    var hit = clean != null ? clean : rawHit;
    // Order matters: decideBlock runs first, sneakIfEaten may then turn a Pass into a sneaking
    // Click, and only a Pass that is still left is rewritten to carry the sanitized hit.
    var decision = decideBlock(world, schematic, player, hand, stack, hit);
    // If the clicked block would eat the right click, place while sneaking.
    decision = sneakIfEaten(world, player, stack, hit, clean, decision);
    // A passed click still uses the sanitized hit.
    if (decision instanceof Decision.Pass && clean != null) {
      return new Decision.Click(clean, null, null, null);
    }
    return decision;
  }

  private static Decision decideBlock(ClientLevel world, WorldSchematic schematic,
                                      LocalPlayer player, InteractionHand hand,
                                      ItemStack stack, BlockHitResult hit) {
    // For a replaceable clicked block the target cell is the clicked block itself; otherwise it is
    // the neighbour across the hit face. Later checks rely on this when they compare pos with
    // hit.getBlockPos().
    var pos = new BlockPlaceContext(player, hand, stack, hit).getClickedPos();
    var wanted = schematic.getBlockState(pos);

    // A filled shulker box from a foreign click is placed without checks.
    if (!AutoPlaceState.ourClick() && filledShulker(stack)) {
      EpDebug.say("клик " + EpDebug.at(pos) + ": заполненный шалкер, ставим без проверок");
      return Decision.PASS;
    }

    if (EpDebug.on() && !wanted.isAir()) {
      EpDebug.say("клик " + EpDebug.at(pos) + ": схема " + EpDebug.name(wanted)
          + ", мир " + EpDebug.name(world.getBlockState(pos))
          + ", в руке " + stack.getItem());
    }

    // Our own click: wait until earlier placements here or at the support are confirmed.
    if (AutoPlaceState.ourClick()) {
      if (AutoPlaceState.isConfirmationPending(pos, world.getBlockState(pos),
          LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
        EpDebug.say("отмена " + EpDebug.at(pos) + ": прошлая установка сюда ещё не подтверждена сервером");
        return Decision.CANCEL;
      }
      if (!hit.getBlockPos().equals(pos)
          && AutoPlaceState.isConfirmationPending(hit.getBlockPos(), world.getBlockState(hit.getBlockPos()),
          LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
        EpDebug.say("отмена " + EpDebug.at(pos) + ": опора " + EpDebug.at(hit.getBlockPos())
            + " ещё не подтверждена сервером");
        return Decision.CANCEL;
      }
    }

    // The schematic is empty at the target cell.
    if (wanted.isAir()) {
      // An offset between pos and the hit block means the clicked block is occupied and the item
      // would land on its neighbour. There is nothing wanted there, so our own click is dropped.
      if (AutoPlaceState.ourClick() && stack.getItem() instanceof BlockItem
          && !pos.equals(hit.getBlockPos())) {
        EpDebug.say("отмена " + EpDebug.at(pos) + ": клик по занятой клетке "
            + EpDebug.at(hit.getBlockPos()) + " съехал бы за грань " + hit.getDirection() + ", схема здесь пуста");
        return Decision.CANCEL;
      }
      // Only cells inside the schematic are guarded; an our-click outside it passes.
      if (AutoPlaceState.ourClick() && LayerListConfigs.EP_ONLY_SCHEMATIC.getBooleanValue()
          && stack.getItem() instanceof BlockItem && SchematicTarget.insideSchematic(pos)) {
        EpDebug.say("отмена " + EpDebug.at(pos) + ": лишний блок — схема здесь пуста");
        return Decision.CANCEL;
      }
      return Decision.PASS;
    }

    // The item in hand does not belong in this cell — skip.
    if (LayerListConfigs.EP_ONLY_SCHEMATIC.getBooleanValue() && !expectedItem(stack, wanted)) {
      EpDebug.say("отмена " + EpDebug.at(pos) + ": предмет " + stack.getItem()
          + " не для клетки " + EpDebug.name(wanted));
      return Decision.CANCEL;
    }

    // The server has refused this cell too often.
    if (AutoPlaceState.refused(pos)) {
      EpDebug.say("отмена " + EpDebug.at(pos) + ": сервер отказал слишком много раз");
      return Decision.CANCEL;
    }

    // Dirt where grass is wanted — it will grow over by itself.
    if (GrassSwap.satisfies(wanted, world.getBlockState(pos))) {
      EpDebug.say("отмена " + EpDebug.at(pos) + ": земля вместо дёрна, зарастёт сама");
      return Decision.CANCEL;
    }

    // A growing plant column will grow up to the schematic by itself.
    if (GrowingPlants.satisfies(wanted, world.getBlockState(pos))) {
      EpDebug.say("отмена " + EpDebug.at(pos) + ": колонна дорастёт сама");
      return Decision.CANCEL;
    }

    // The cell already holds the wanted state, or one a placement cannot change.
    if (stack.getItem() instanceof BlockItem) {
      var existing = world.getBlockState(pos);
      // The identity comparison is enough because a block state with given property values is a
      // single shared instance.
      if (existing == wanted || Controllable.placementCannotChange(wanted, existing)) {
        EpDebug.say("отмена " + EpDebug.at(pos) + ": в клетке уже " + EpDebug.name(existing)
            + ", установкой её не поправить");
        return Decision.CANCEL;
      }
    }

    // Pacing between placements.
    if (Pacing.tooSoon()) {
      EpDebug.say("отмена " + EpDebug.at(pos) + ": темп («Блоков в секунду»)");
      return Decision.CANCEL;
    }

    // The pacing mark is taken by every click that gets past the pacing check, even if a later
    // step still cancels it.
    Pacing.mark();

    // The cell is read once here, and every later step judges the same state.
    var worldState = world.getBlockState(pos);
    var onWater = decideOnWater(world, player, stack, pos, wanted, worldState);
    if (onWater != null) {
      return onWater;
    }

    // This is scheduled before the item data, stripping and solver steps, so it stays scheduled
    // even when one of them cancels the click.
    if (worldState.canBeReplaced() && StateFix.mayFollowUp(wanted)) {
      FollowUp.schedule(pos);
    }

    var dataCancel = guardItemData(player, hand, stack, schematic, pos, wanted, worldState);
    if (dataCancel != null) {
      return dataCancel;
    }

    var strip = decideStripping(pos, wanted, worldState);
    if (strip != null) {
      return strip;
    }

    var plant = decidePlant(world, player, stack, pos, wanted, worldState);
    if (plant != null) {
      return plant;
    }

    // The same block already stands in the cell.
    if (worldState.is(wanted.getBlock())) {
      return decideSameBlock(player, hand, stack, world, schematic, pos, wanted, worldState, hit);
    }

    if (BlockFamilies.isMultiface(wanted)) {
      return decideMultiface(world, pos, wanted, worldState);
    }

    // Blocks built up by count.
    var counted = decideCount(pos, wanted, worldState);
    if (counted != null) {
      return counted;
    }

    // Let the solver pick a hit and look that gives the wanted state.
    var solved = solve(world, schematic, player, hand, stack, pos, wanted, hit);
    if (solved != null) {
      EpDebug.say("решатель " + EpDebug.at(pos) + ": "
          + (solved instanceof Decision.Cancel ? "не встанет верно — пропуск" : "клик переписан"));
      return solved;
    }

    // Blocks attached to a face.
    var faceAttached = decideFaceAttached(stack, wanted, worldState, hit);
    if (faceAttached instanceof Decision.Pass) {
      EpDebug.say("клик " + EpDebug.at(pos) + " проходит как есть");
    }
    return faceAttached;
  }

  /** Adds a sneak to the click when the clicked block would use the right click itself. */
  private static Decision sneakIfEaten(ClientLevel world, LocalPlayer player, ItemStack stack,
                                       BlockHitResult raw, @Nullable BlockHitResult clean,
                                       Decision decision) {
    if (player.isShiftKeyDown() || !(stack.getItem() instanceof BlockItem)) {
      return decision;
    }
    // Cancel, Fix and Water build their own actions, so a sneak is never added to them.
    if (decision instanceof Decision.Cancel || decision instanceof Decision.Fix
        || decision instanceof Decision.Water) {
      return decision;
    }
    // A Click without a hit (mark only or look only) keeps the event's hit and is left untouched.
    if (decision instanceof Decision.Click marked && marked.hit() == null) {
      return decision;
    }
    // This is the block that will really be clicked: the rewritten hit, else the sanitized one,
    // else the raw one.
    var hit = decision instanceof Decision.Click click && click.hit() != null ? click.hit()
        : clean != null ? clean : raw;
    var pos = hit.getBlockPos();
    if (!Interactive.eatsRightClick(world, pos, world.getBlockState(pos))) {
      return decision;
    }
    // Only the sneak flag is added; the pose and mark are kept, and a missing pose falls back to
    // the player's current look.
    if (decision instanceof Decision.Click click) {
      var pose = click.pose() == null ? LookSpoof.Pose.of(player) : click.pose();
      return new Decision.Click(hit, new LookSpoof.Pose(pose.yaw(), pose.pitch(), true),
          click.markPos(), click.markState());
    }
    // A Pass becomes a Click with the player's own look plus a sneak; nothing is marked.
    return new Decision.Click(hit, new LookSpoof.Pose(player.getYRot(), player.getXRot(), true),
        null, null);
  }

  private static Decision decideForeign(ClientLevel world, WorldSchematic schematic,
                                        ItemStack stack, InteractionHand hand,
                                        BlockHitResult hit) {
    // Non-block items pass. A cancel here is returned whether or not a deferred placement was
    // scheduled.
    if (!(stack.getItem() instanceof BlockItem)) return Decision.PASS;
    var target = hit.getBlockPos();
    // A click on a replaceable cell that is empty in the schematic: drop it and,
    // if the neighbouring cell wants this item, place there later.
    if (world.getBlockState(target).canBeReplaced()
        && schematic.getBlockState(target).isAir()) {
      var place = target.relative(hit.getDirection());
      var wanted = schematic.getBlockState(place);
      // Scheduling happens only if the neighbour across the hit face wants exactly this item.
      if (!wanted.isAir() && wanted.getBlock().asItem() == stack.getItem()) {
        DeferredPlace.schedule(place, hand);
      }
      return Decision.CANCEL;
    }
    return Decision.PASS;
  }

  /** Makes sure the item carries the data the schematic block needs. */
  @Nullable
  private static Decision guardItemData(LocalPlayer player, InteractionHand hand,
                                        ItemStack stack, WorldSchematic schematic,
                                        BlockPos pos, BlockState wanted, BlockState world) {
    // Item data only matters when a new block is placed; if the block already stands, the check is
    // skipped.
    if (!ItemData.matters(wanted) || world.is(wanted.getBlock())) return null;
    var required = ItemData.requiredIfMatters(schematic, pos, wanted);
    if (required == null || ItemData.same(stack, required)) return null;
    // Only the main hand can take the required item; if that works, the click proceeds.
    if (hand == InteractionHand.MAIN_HAND && ItemData.takeInHand(player, required)) return null;
    ItemData.reportIfMissing(pos, required);
    // With skip-wrong off, the missing item is only reported and the click goes ahead.
    return LayerListConfigs.EP_SKIP_WRONG.getBooleanValue() ? Decision.CANCEL : null;
  }

  @Nullable
  private static Decision decideStripping(BlockPos pos, BlockState wanted, BlockState world) {
    if (!Stripping.needsStrip(wanted, world)) return null;
    // The fix always uses the UP face.
    return AutoPlaceState.isConfirmationPending(pos, world,
            LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())
        ? Decision.CANCEL
        : new Decision.Fix(pos, wanted, world, Direction.UP);
  }

  @Nullable
  private static Decision decidePlant(ClientLevel world, LocalPlayer player, ItemStack stack,
                                      BlockPos pos, BlockState wanted, BlockState worldState) {
    // Every null here lets the later steps handle the cell.
    if (!GrowingPlants.is(wanted)) return null;
    if (!worldState.canBeReplaced()) {
      EpDebug.say("лоза " + EpDebug.at(pos) + ": клетка занята (" + EpDebug.name(worldState) + ")");
      return null;
    }
    if (GrowingPlants.item(wanted) != stack.getItem()) {
      EpDebug.say("лоза " + EpDebug.at(pos) + ": в руке " + stack.getItem()
          + ", а колонна ставится предметом " + GrowingPlants.item(wanted));
      return null;
    }
    if (!GrowingPlants.placed(wanted).canSurvive(world, pos)) {
      EpDebug.say("лоза " + EpDebug.at(pos) + ": нет опоры — жду");
      // The same setting decides whether a cell with no support is skipped or handed to the later
      // steps.
      return LayerListConfigs.EP_SKIP_WRONG.getBooleanValue() ? Decision.CANCEL : null;
    }
    if (AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      EpDebug.say("лоза " + EpDebug.at(pos) + ": жду подтверждения сервером");
      return Decision.CANCEL;
    }
    EpDebug.say("лоза " + EpDebug.at(pos) + ": клик проходит как есть");
    return markOnly(pos, worldState);
  }

  /**
   * Placement of a block that is put onto water.
   *
   * @return a ready answer, or {@code null} for everything else.
   */
  @Nullable
  private static Decision decideOnWater(ClientLevel world, LocalPlayer player, ItemStack stack,
                                        BlockPos pos, BlockState wanted, BlockState worldState) {
    // The water path applies only when the held item matches the wanted block and that block is
    // not in the cell yet.
    if (!(WaterPlace.is(stack) && WaterPlace.matches(stack, wanted))
        || worldState.is(wanted.getBlock())) {
      return null;
    }
    if (!worldState.canBeReplaced()) {
      EpDebug.say("вода " + EpDebug.at(pos) + ": клетка занята (" + EpDebug.name(worldState) + ")");
      return Decision.CANCEL;
    }
    if (!WaterPlace.supported(world, pos, wanted)) {
      EpDebug.say("вода " + EpDebug.at(pos) + ": опоры из воды пока нет — жду");
      return Decision.CANCEL;
    }
    if (AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    var pose = WaterPlace.aim(world, player, pos);
    // A null aim means no look reaches water at this cell, so the click is dropped rather than
    // placed wrong.
    if (pose == null) {
      EpDebug.say("вода " + EpDebug.at(pos) + ": лучом до этой клетки воды не дотянуться");
      return Decision.CANCEL;
    }
    return new Decision.Water(pos, pose, worldState);
  }

  private static boolean expectedItem(ItemStack stack, BlockState wanted) {
    // Non-block items are not restricted.
    if (!(stack.getItem() instanceof BlockItem block)) {
      return true;
    }
    // Either the block or its item matching the schematic counts as the expected item.
    if (block.getBlock() != wanted.getBlock()
        && wanted.getBlock().asItem() != stack.getItem()) {
      // A flower pot or the plant for a potted plant.
      if (Potting.plant(wanted) != null
          && (block.getBlock() == Blocks.FLOWER_POT || Potting.plant(wanted) == stack.getItem())) {
        return true;
      }
      // Dirt for a block that grows from dirt.
      if (GrassSwap.wants(wanted) && block.getBlock() == Blocks.DIRT) {
        return true;
      }
      // The unstripped variant of a stripped block.
      if (Stripping.plainFor(wanted) == block.getBlock()) {
        return true;
      }
      if (Conversions.allowedItem(wanted, block.getBlock())) {
        return true;
      }
      // When no filling item is known, any block item is accepted.
      if (GrowingPlants.is(wanted)) {
        var filling = GrowingPlants.item(wanted);
        return filling == null || filling == stack.getItem();
      }
      return false;
    }
    return true;
  }

  /** Skips a cell whose block differs from the schematic only in what a click cannot change. */
  @Nullable
  private static Decision skipWrongRotation(ItemStack stack, BlockPos pos,
                                            BlockState wanted, BlockState world) {
    if (world.canBeReplaced() || !(stack.getItem() instanceof BlockItem)
        || !Controllable.placementOnlyDiffers(wanted, world)) return null;
    // A wanted double slab is never treated as a wrong rotation; solveDoubleSlab completes it by a
    // second click.
    if (wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
        && wanted.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
      return null;
    }
    var why = "стоит " + EpDebug.name(world) + ", схема просит " + EpDebug.name(wanted)
        + " — кликом не повернуть, нужно сломать";
    // With skip-wrong off the click still goes through and nothing is counted.
    if (!LayerListConfigs.EP_SKIP_WRONG.getBooleanValue()) {
      EpDebug.say("клик " + EpDebug.at(pos) + " проходит как есть: " + why);
      return null;
    }
    AutoPlaceState.countSkip(pos, why);
    return Decision.CANCEL;
  }

  /** The block of the schematic already stands in the cell, possibly in another state. */
  private static Decision decideSameBlock(LocalPlayer player, InteractionHand hand,
                                          ItemStack stack, ClientLevel world,
                                          WorldSchematic schematic, BlockPos pos,
                                          BlockState wanted, BlockState worldState, BlockHitResult hit) {
    // The exact state is already there, so there is nothing to do.
    if (worldState == wanted) return Decision.CANCEL;
    if (DoubleChest.awaitingPartner(wanted, worldState)) {
      EpDebug.say("сундук " + EpDebug.at(pos) + ": ждёт вторую половину пары");
      return Decision.CANCEL;
    }
    // A multiface block keeps adding faces while its progress is still growing; counted blocks
    // continue through decideCount.
    if (BlockFamilies.isMultiface(wanted) && CountedProgress.stillGrowing(pos)) {
      return decideMultiface(world, pos, wanted, worldState);
    }
    else if (stillCounting(wanted, worldState)) {
      var continuing = decideCount(pos, wanted, worldState);
      if (continuing != null) {
        return continuing;
      }
    }
    var doubleSlab = solveDoubleSlab(player, hand, stack, world, pos, wanted, worldState);
    if (doubleSlab != null) {
      return doubleSlab;
    }

    // When StateFix has no plan, a click cannot fix the state: rails of the wrong shape are
    // dropped, wrong rotations may be skipped, and the rest pass.
    if (StateFix.plan(world, schematic, pos, wanted, worldState) == null) {
      if (Rails.onlyShapeDiffers(wanted, worldState)) {
        EpDebug.say("рельс " + EpDebug.at(pos) + ": стоит формой " + EpDebug.name(worldState)
            + ", схема просит " + EpDebug.name(wanted) + " — кликом не исправить");
        return Decision.CANCEL;
      }
      var vetOnWrongRotation = skipWrongRotation(stack, pos, wanted, worldState);
      return vetOnWrongRotation != null ? vetOnWrongRotation : Decision.PASS;
    }
    // Even with a plan, the wrong-rotation skip wins over the fix.
    var vetOnWrongRotation = skipWrongRotation(stack, pos, wanted, worldState);
    if (vetOnWrongRotation != null) return vetOnWrongRotation;
    if (AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    // The fix uses the face of the original hit.
    return new Decision.Fix(pos, wanted, worldState, hit.getDirection());
  }

  /**
   * Turns a single slab into the double slab the schematic wants with a click on its open face.
   *
   * @return a ready click, {@link Decision#CANCEL} while waiting for confirmation, or {@code null}.
   */
  @Nullable
  private static Decision solveDoubleSlab(LocalPlayer player, InteractionHand hand,
                                          ItemStack stack, ClientLevel world,
                                          BlockPos pos, BlockState wanted, BlockState worldState) {
    if (!wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
        || !worldState.hasProperty(BlockStateProperties.SLAB_TYPE)
        || wanted.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE
        || worldState.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE
        || wanted.getBlock().asItem() != stack.getItem()) {
      return null;
    }
    if (AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    // A bottom slab is completed through its top face and a top slab through its bottom face. The
    // hit point is the cell centre: pos (10, 64, -3) gives (10.5, 64.5, -2.5).
    var onTopHalf = worldState.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.BOTTOM;
    var clean = new BlockHitResult(
        new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
        onTopHalf ? Direction.UP : Direction.DOWN, pos, false);
    var plan = PlaceSolver.attempt(world, player, hand, stack, pos, wanted, clean,
        LookSpoof.Pose.of(player));
    // Only a plan that gives the exact state is used; otherwise null hands the cell to StateFix.
    if (plan == null || !plan.perfect()) {
      return null;
    }
    EpDebug.say("плита " + EpDebug.at(pos) + ": удваиваю вторым кликом гранью "
        + (onTopHalf ? Direction.UP : Direction.DOWN));
    return new Decision.Click(plan.hit(), plan.pose(), pos, worldState);
  }

  /** Places the second half of a double chest with a sneaking click on the first half. */
  @Nullable
  private static Decision decideChestPair(ClientLevel world, LocalPlayer player,
                                          InteractionHand hand, ItemStack stack,
                                          BlockPos pos, BlockState wanted) {
    if (!DoubleChest.wantsPair(wanted) || !DoubleChest.partnerReady(world, pos, wanted)) {
      return null;
    }
    var worldState = world.getBlockState(pos);
    if (AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    var goal = DoubleChest.mergeClick(pos, wanted);
    // The sneak flag is set on the player's own look.
    var look = new LookSpoof.Pose(player.getYRot(), player.getXRot(), true);
    var plan = PlaceSolver.attempt(world, player, hand, stack, pos, wanted, goal, look);
    if (plan == null || !plan.perfect()) {
      return null;
    }
    EpDebug.say("сундук " + EpDebug.at(pos) + ": вторая половина — присед-клик по грани "
        + goal.getDirection() + " первого сундука " + EpDebug.at(goal.getBlockPos()));
    return new Decision.Click(plan.hit(), plan.pose(), pos, worldState);
  }

  /**
   * Looks for a hit and look that place the wanted state.
   *
   * @return a rewritten click, {@link Decision#CANCEL} to skip, or {@code null} to leave the click alone.
   */
  @Nullable
  private static Decision solve(ClientLevel world, WorldSchematic schematic,
                                LocalPlayer player, InteractionHand hand, ItemStack stack,
                                BlockPos pos, BlockState wanted, BlockHitResult hit) {
    // From here on the solver works on this substitute state, not on the raw schematic state.
    var toPlace = DoubleChest.placeInstead(Stripping.placeInstead(wanted, stack), world, pos);
    var chestPair = decideChestPair(world, player, hand, stack, pos, toPlace);
    if (chestPair != null) {
      return chestPair;
    }
    if (!BlockFamilies.solverHandles(toPlace)) {
      return null;
    }
    // The direct support-face click is tried first and is taken only if it is perfect.
    var direct = faceAttach(world, player, hand, stack, pos, toPlace);
    if (direct != null && direct.perfect()) {
      sayPlan(pos, direct);
      return new Decision.Click(direct.hit(), direct.pose(), pos, world.getBlockState(pos));
    }
    var plan = PlaceSolver.solve(world, player, hand, stack, pos, toPlace, hit);
    if (plan == null) {
      // If no pose is found, the click is dropped only with skip-wrong on and only for an
      // orientable state; otherwise it is left alone.
      if (LayerListConfigs.EP_SKIP_WRONG.getBooleanValue() && Controllable.orientable(toPlace)) {
        AutoPlaceState.countSkip(pos, "решатель не нашёл позы под " + toPlace);
        return Decision.CANCEL;
      }
      return null;
    }
    // When every reachable click would misplace the block, waiting is chosen only if it can still
    // help; for rails this ends once the neighbours are built.
    if (plan.misplaced() && LayerListConfigs.EP_SKIP_WRONG.getBooleanValue()
        && waitingHelps(world, schematic, pos, toPlace)) {
      AutoPlaceState.countSkip(pos, "любой доступный клик поставил бы неверно, жду "
          + plan.expected());
      return Decision.CANCEL;
    }
    // An imperfect plan is used only when hits are read by plain geometry; otherwise the click is
    // left as it was.
    if (!plan.perfect() && !plainGeometry()) {
      return null;
    }
    // Wait until the support block the plan clicks on is confirmed.
    var anchor = plan.hit().getBlockPos();
    // A support other than the cell itself must not be awaiting confirmation.
    if (!anchor.equals(pos) && AutoPlaceState.isConfirmationPending(anchor,
        world.getBlockState(anchor), LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      EpDebug.say("решатель " + EpDebug.at(pos) + ": опора " + EpDebug.at(anchor)
          + " ещё не подтверждена сервером");
      return Decision.CANCEL;
    }
    sayPlan(pos, plan);
    return new Decision.Click(plan.hit(), plan.pose(), pos, world.getBlockState(pos));
  }

  /** Whether waiting may still lead to the right state; for rails it depends on the neighbours. */
  private static boolean waitingHelps(ClientLevel world, WorldSchematic schematic,
                                      BlockPos pos, BlockState wanted) {
    if (!Rails.is(wanted)) {
      return true;
    }
    if (Rails.mayImprove(world, schematic, pos)) {
      EpDebug.say("рельс " + EpDebug.at(pos) + ": форма ещё не та — жду соседей");
      return true;
    }
    EpDebug.say("рельс " + EpDebug.at(pos)
        + ": соседи достроены, точной формы уже не выйдет — ставлю как есть");
    return false;
  }

  private static void sayPlan(BlockPos pos, PlaceSolver.Plan plan) {
    if (!EpDebug.on()) {
      return;
    }
    EpDebug.say("план " + EpDebug.at(pos) + ": жду " + plan.expected()
        + "; клик по " + EpDebug.at(plan.hit().getBlockPos())
        + " грань " + plan.hit().getDirection()
        + ", взгляд " + plan.pose().yaw() + "/" + plan.pose().pitch()
        + (plan.pose().sneak() ? ", присед" : ""));
  }

  /** Tries a click on the support face of a face-attached block. */
  @Nullable
  private static PlaceSolver.Plan faceAttach(ClientLevel world, LocalPlayer player,
                                             InteractionHand hand, ItemStack stack,
                                             BlockPos pos, BlockState wanted) {
    // This needs a replaceable cell and permission from Pacing to turn the look.
    if (!FaceAttach.is(wanted) || !world.getBlockState(pos).canBeReplaced()
        || !Pacing.mayTurn()) {
      return null;
    }
    var face = FaceAttach.support(wanted);
    var pose = FaceAttach.pose(wanted, player.isShiftKeyDown());
    if (pose == null) return null;
    // The hit names the target cell with the side facing its support, at the spot FaceAttach
    // picks.
    var hit = new BlockHitResult(FaceAttach.spot(pos, face), face.getOpposite(), pos, false);
    return PlaceSolver.attempt(world, player, hand, stack, pos, wanted, hit, pose);
  }

  /** Whether hits are taken by their plain geometry (no easy-place protocol data in the hit). */
  private static boolean plainGeometry() {
    // The setting forces plain geometry without asking the protocol.
    if (LayerListConfigs.EP_PLAIN_HITS.getBooleanValue()) {
      return true;
    }
    try {
      var protocol = PlacementHandler.getEffectiveProtocolVersion();
      return protocol == EasyPlaceProtocol.NONE || protocol == EasyPlaceProtocol.SLAB_ONLY;
    } catch (RuntimeException | LinkageError e) {
      return true;
    }
  }

  /**
   * Blocks built up one count per click.
   *
   * @return a decision, or {@code null} if the block is not counted or not the same block.
   */
  @Nullable
  private static Decision decideCount(BlockPos pos, BlockState wanted, BlockState world) {
    var countProp = BlockFamilies.countProperty(wanted);
    if (countProp == null) {
      return null;
    }
    var sameBlock = world.is(wanted.getBlock());
    if (!sameBlock) {
      return null;
    }
    var wantCount = BlockFamilies.count(wanted, countProp);
    var worldCount = BlockFamilies.count(world, countProp);
    // A count already at or above the schematic value cannot be lowered by clicking.
    if (worldCount >= wantCount) {
      return Decision.CANCEL;
    }
    // Segments facing another way cannot be completed by more clicks.
    if (BlockFamilies.isSegmentable(wanted)) {
      var intended = BlockFamilies.segmentFacing(wanted);
      var current = BlockFamilies.segmentFacing(world);
      // Only when both facings are known and differ is the cell dropped.
      if (intended != null && current != null && intended != current) {
        return Decision.CANCEL;
      }
    }
    if (AutoPlaceState.isConfirmationPending(pos, world,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    return markOnly(pos, world);
  }

  /** Looks towards the first missing face of a multiface block that can attach there. */
  private static Decision decideMultiface(ClientLevel world, BlockPos pos,
                                          BlockState wanted, BlockState worldState) {
    var sameBlock = worldState.is(wanted.getBlock());
    if (sameBlock && AutoPlaceState.isConfirmationPending(pos, worldState,
        LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
      return Decision.CANCEL;
    }
    Direction chosen = null;
    // Faces are tried in Direction order (DOWN, UP, NORTH, SOUTH, WEST, EAST), so the first
    // missing face that can attach wins.
    for (var candidate : Direction.values()) {
      if (!MultifaceBlock.hasFace(wanted, candidate)
          || (sameBlock && MultifaceBlock.hasFace(worldState, candidate))) {
        continue;
      }
      var support = pos.relative(candidate);
      if (MultifaceBlock.canAttachTo(world, candidate, support, world.getBlockState(support))) {
        chosen = candidate;
        break;
      }
    }
    // No missing face has a support yet, so the click is dropped.
    if (chosen == null) {
      return Decision.CANCEL;
    }
    return look(chosen, pos, worldState);
  }

  private static boolean stillCounting(BlockState wanted, BlockState world) {
    var countProp = BlockFamilies.countProperty(wanted);
    return countProp != null && BlockFamilies.count(world, countProp) < BlockFamilies.count(wanted, countProp);
  }

  private static Decision decideFaceAttached(ItemStack stack, BlockState wanted, BlockState world,
                                             BlockHitResult hit) {
    if (!FaceAttach.is(wanted) || !(wanted.getBlock().asItem() == stack.getItem())
        || world.is(wanted.getBlock())) {
      return Decision.PASS;
    }
    var player = Minecraft.getInstance().player;
    var pose = player == null ? null : FaceAttach.pose(wanted, player.isShiftKeyDown());
    if (pose == null || !Pacing.mayTurn()) {
      return Decision.PASS;
    }
    var face = FaceAttach.support(wanted);
    var pos = hit.getBlockPos().relative(hit.getDirection());
    var level = Minecraft.getInstance().level;
    // A replaceable clicked block is itself the cell; otherwise the cell is the one across the hit
    // face.
    var cell = level != null && level.getBlockState(hit.getBlockPos()).canBeReplaced()
        ? hit.getBlockPos() : pos;
    var attachHit = new BlockHitResult(FaceAttach.spot(cell, face), face.getOpposite(), cell, false);
    return new Decision.Click(attachHit, pose, null, null);
  }

  private static Decision look(Direction side, BlockPos pos, BlockState world) {
    // If the look may not turn now, the cell is only marked.
    if (!Pacing.mayTurn()) {
      return markOnly(pos, world);
    }
    var player = Minecraft.getInstance().player;
    // With no player, the yaw for UP and DOWN falls back to 0.
    var yaw = player == null ? 0f : player.getYRot();
    var sneak = player != null && player.isShiftKeyDown();
    var pose = switch (side) {
      // A pitch of -90 looks straight up and 90 straight down; side faces keep the pitch level and
      // take their yaw from the face.
      case UP -> new LookSpoof.Pose(yaw, -90f, sneak);
      case DOWN -> new LookSpoof.Pose(yaw, 90f, sneak);
      default -> new LookSpoof.Pose(side.toYRot(), 0f, sneak);
    };
    return new Decision.Click(null, pose, pos, world);
  }

  private static Decision markOnly(BlockPos pos, BlockState world) {
    return new Decision.Click(null, null, pos, world);
  }

  @Nullable
  private static WorldSchematic schematicWorld() {
    try {
      return SchematicWorldHandler.getSchematicWorld();
    } catch (RuntimeException | LinkageError e) {
      return null;
    }
  }
}
