/*
 * Compiles a small Lua chunk with the external luac5.1 tool, loads its bytecode through
 * ModuleRegistry, and checks that the module is registered under its name and can call a library
 * function.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.libintf.Library;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {

    @Test
    public void aLoadedModuleRunsWithTheSetLibrariesAndIsFoundByName() throws Exception {
        File dir = Files.createTempDirectory("module").toFile();
        File lua = new File(dir, "m.lua");
        File out = new File(dir, "m.luac");
        Files.write(lua.toPath(), "greeting = string.rep('hi', 2)\nfunction greet() return greeting end\n"
                .getBytes(StandardCharsets.UTF_8));
        // Needs luac5.1 on the path; a nonzero exit fails the test before anything is loaded.
        assertEquals(0, new ProcessBuilder("luac5.1", "-o", out.getPath(), lua.getPath()).start().waitFor());
        ModuleRegistry.setLibraries(new Library[] {new MathLibrary(), new DefaultLibrary()});
        LuaVm module = ModuleRegistry.loadModule("m",
                new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(out.toPath()))));
        assertSame(module, ModuleRegistry.getModule("m"));
        // "hihi" comes from the chunk's top-level assignment, which used string.rep from the
        // libraries set above.
        assertEquals("hihi", module.getFunction("greet").execute(null)[0]);
        assertNull(ModuleRegistry.getModule("n"));
    }
}
