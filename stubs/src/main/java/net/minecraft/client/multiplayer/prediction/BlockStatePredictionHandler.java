// Stand-in for Minecraft's BlockStatePredictionHandler: the sequence number of client-side block predictions.
package net.minecraft.client.multiplayer.prediction;

public class BlockStatePredictionHandler {
    private int currentSequence;

    public BlockStatePredictionHandler startPredicting() {
        // The sequence only counts up, and no predicting flag is set here.
        this.currentSequence++;
        return this;
    }

    public int currentSequence() {
        return this.currentSequence;
    }
}
