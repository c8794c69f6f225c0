/*
 * Checks SharedOptions, which finds a sibling bridge class by its name. It binds local malilib
 * configs to the sibling's configs of the same name, copies the sibling's values into locals, and
 * calls the sibling's static methods by name. There are two cases. A class name that does not
 * resolve makes every lookup fall back to the local spec and every action do nothing. The nested
 * Bridge answers the lookups. The local configs are fresh for each test, while Bridge's state is
 * static and is reset before each test.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigInteger;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class SharedOptionsTest {
    private final ConfigBoolean localBool = new ConfigBoolean("flag", false);
    private final ConfigInteger localInt = new ConfigInteger("count", 5, 0, 10);

    /** A sibling's bridge, shaped like compat/EasyPlaceBridge plus actions. */
    public static final class Bridge {
        static final ConfigBoolean FLAG = new ConfigBoolean("flag", false);
        static final ConfigInteger COUNT = new ConfigInteger("count", 5, 0, 10);
        static int saves;
        static int runs;

        /**
         * Returns COUNT for both "count" and "wrongType", so a boolean asked for under "wrongType"
         * finds an integer config and has to fall back. Any other name gives null.
         */
        public static IConfigBase option(String name) {
            return switch (name) {
                case "flag" -> FLAG;
                case "count", "wrongType" -> COUNT;
                default -> null;
            };
        }

        public static void saveOwn() { saves++; }
        public static void run() { runs++; }
        public static boolean ready() { return true; }
        /**
         * idle answers false and broken throws, which gives flag two ways to be false besides a
         * missing method.
         */
        public static boolean idle() { return false; }
        public static boolean broken() { throw new IllegalStateException("boom"); }
        /**
         * This is an instance method, so has must report it as absent, since only static methods
         * count.
         */
        public void notStatic() {}
    }

    @Nested
    class AbsentSibling {
        private final SharedOptions shared = SharedOptions.of("com.example.missing.Bridge");

        @Test
        void optionsFallBackToTheSpec() {
            assertSame(localBool, shared.bool(localBool));
            assertSame(localInt, shared.integer(localInt));
            assertNull(shared.option("flag"));
        }

        @Test
        void actionsAndPullDoNothing() {
            // Set to true so the test can see that pull leaves the local unchanged when there is
            // no sibling.
            localBool.setBooleanValue(true);
            shared.call("run");
            shared.pull(List.of(localBool));
            assertFalse(shared.has("run"));
            assertFalse(shared.flag("ready"));
            assertTrue(localBool.getBooleanValue());
        }
    }

    @Nested
    class PresentSibling {
        private final SharedOptions shared = SharedOptions.of(Bridge.class.getName());

        @BeforeEach
        void resetBridge() {
            // FLAG, COUNT and the counters are static and would otherwise carry values from one
            // test into the next.
            Bridge.FLAG.resetToDefault();
            Bridge.COUNT.resetToDefault();
            Bridge.saves = 0;
            Bridge.runs = 0;
        }

        @Test
        void optionsBindToTheSiblingsConfigOfTheSameName() {
            assertSame(Bridge.FLAG, shared.bool(localBool));
            assertSame(Bridge.COUNT, shared.integer(localInt));
        }

        @Test
        void unknownNameOrOtherTypeFallsBackToTheSpec() {
            ConfigInteger unknown = new ConfigInteger("nope", 1, 0, 2);
            assertSame(unknown, shared.integer(unknown));
            ConfigBoolean spec = new ConfigBoolean("wrongType", false);
            assertSame(spec, shared.bool(spec));
        }

        @Test
        void pullCopiesSiblingValuesIntoLocals() {
            Bridge.FLAG.setBooleanValue(true);
            // Both values differ from the locals' defaults of false and 5, so the asserts show
            // that values were really copied.
            Bridge.COUNT.setIntegerValue(9);
            shared.pull(List.of(localBool, localInt));
            assertTrue(localBool.getBooleanValue());
            assertEquals(9, localInt.getIntegerValue());
        }

        @Test
        void callFlagAndSaveSiblingRunStaticActions() {
            shared.call("run");
            assertEquals(1, Bridge.runs);
            assertTrue(shared.flag("ready"));
            assertTrue(shared.has("run"));
            assertFalse(shared.has("notStatic"));
            shared.saveSibling();
            assertEquals(1, Bridge.saves);
        }

        @Test
        void flagIsFalseUnlessTheActionAnswersTrue() {
            assertFalse(shared.flag("idle"));
            // An action that throws still yields false, instead of passing the exception to the
            // caller.
            assertFalse(shared.flag("broken"));
            assertFalse(shared.flag("absent"));
        }
    }
}
