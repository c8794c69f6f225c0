/*
 * Checks Nav's back-stack rules against the screen Minecraft actually shows. Each test opens
 * screens with a parent, walks back, and reads either the shown screen or Nav.peek. Nav and the
 * shown screen are shared static state, so both are emptied before every test.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class NavTest {
    // One class per destination: Nav treats screens of one class as the same destination.
    static class Page extends Screen {
        Page() { super(Component.empty()); }
    }
    static final class A extends Page {}
    static final class B extends Page {}
    static final class C extends Page {}
    static final class D extends Page {}
    static final class E extends Page {}

    /**
     * These are fresh screens for each test instance, and the asserts compare them by identity
     * with assertSame.
     */
    private final Screen a = new A(), b = new B(), c = new C(), d = new D(), e = new E();

    @BeforeEach
    void rootWithNoScreen() {
        // Without this clear, a chain left over from an earlier test would change where back goes.
        Nav.clear();
        Minecraft.getInstance().setScreen(null);
    }

    private static Screen shown() {
        return Minecraft.getInstance().screen;
    }

    @Nested
    class Back {
        @Test
        void returnsToTheParentThenClosesAtTheRoot() {
            Nav.open(b, a);
            Nav.back();
            assertSame(a, shown());
            Nav.back();
            assertNull(shown());
        }

        @Test
        void openingWithoutParentStartsANewRoot() {
            Nav.open(b, a);
            Nav.open(c, null);
            assertSame(c, shown());
            Nav.back();
            assertNull(shown());
        }
    }

    @Nested
    class Reopening {
        @Test
        void aHeldDestinationPopsBackToIt() {
            Nav.open(b, a);
            Nav.open(c, b);
            // Trace: a is held under b, then a and b are held under c. A new B reopens the held b
            // destination, so the chain drops back to b's parent and peek gives a.
            Nav.open(new B(), c);
            assertSame(a, Nav.peek());
        }
    }

    @Nested
    class Cap {
        @Test
        void aFullChainReplacesItsTop() {
            Nav.open(b, a);
            Nav.open(c, b);
            Nav.open(d, c);
            // Trace: the held parents are a, b and c. Opening e over d on a full chain swaps c for
            // d, leaving a, b and d, which is why c is never shown on the way back.
            Nav.open(e, d);
            Nav.back();
            assertSame(d, shown());
            Nav.back();
            assertSame(b, shown());
            Nav.back();
            assertSame(a, shown());
            Nav.back();
            assertNull(shown());
        }
    }
}
