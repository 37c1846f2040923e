/*
 * Launches the producers-and-consumers example and polls the active simulation threads for up to
 * 20 seconds until some eater shows an "eats soup" text. It then checks the six auto-created
 * threads by name and container.
 */
package os.examples;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import os.simulation.Application;
import os.simulation.Item;
import os.simulation.Thread;
import os.simulation.gui.swing.SimulationFrame;

public class ProducersAndConsumersTest {

    @Test
    public void cooksAndEatersPassDishesInTheWindow() throws Exception {
        ProducersAndConsumers.main(new String[0]);

        var frame = (SimulationFrame) Application.getApplicationGui();
        assertEquals("Producers and consumers", frame.getTitle());

        var deadline = System.currentTimeMillis() + 20000;
        Set<String> texts;
        do {
            java.lang.Thread.sleep(50);
            // A thread that currently shows no text has a null one, which is left out.
            texts = Thread.listActiveThreads().stream().map(Item::getText).filter(t -> t != null).collect(Collectors.toSet());
        } while (texts.stream().noneMatch(t -> t.startsWith("eats soup ")) && System.currentTimeMillis() < deadline);
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("eats soup ")), texts.toString());

        var names = Thread.listActiveThreads().stream()
            .map(thread -> thread.getName() + " in " + thread.getContainer().getName()).collect(Collectors.toSet());
        // Names count from 1 within each class: two cooks in the kitchen and four eaters at the
        // table.
        assertEquals(Set.of("Cook 1 in Kitchen", "Cook 2 in Kitchen", "Eater 1 in Table", "Eater 2 in Table", "Eater 3 in Table", "Eater 4 in Table"), names);
    }
}
