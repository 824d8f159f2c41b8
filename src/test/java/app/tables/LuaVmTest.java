/*
 * Runs Lua source strings through RunLua and checks the values each script returns, or the
 * LuaError it raises, against the rules this VM applies. Each test loads one source with
 * RunLua.load and starts it at once; run returns the main chunk's results as an Object[], compared
 * as a list, with numbers coming back as Double. The tour test reads examples/tour.lua and expects
 * it to end in an error. It then runs the pending timers with RunLua.settle and reads back the
 * lines logged, in order, from the LuaTable that Interpreter.functionsByName holds under "log".
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaVmTest {
    /**
     * Loads and starts the source in one step. The array holds the chunk's return values in the
     * order the script's return statement lists them.
     */
    private static Object[] run(String source) throws Exception {
        return RunLua.load(source).start();
    }

    /** The README's tour: what it logs, its timers, and the error that ends it. */
    @Test
    public void tourRunsWithTheLibraries() throws Exception {
        // The path is relative to the working directory, so this test must run from the directory
        // that holds examples/tour.lua.
        LuaVm vm = RunLua.load(new String(Files.readAllBytes(new File("examples/tour.lua").toPath()),
                StandardCharsets.UTF_8));
        // The tour raises an error on purpose as its last step, and start lets it out as a
        // LuaError. The timers the script set before that point are still waiting to fire.
        try {
            vm.start();
            fail("the tour ends in an error");
        } catch (LuaError e) {
            assertEquals("script failed on purpose", e.getErrorMessage());
        }
        // Lets the pending timer work run, with 2 passed to the harness as is. The last expected
        // line, "timer fired", is logged only after this call, not by start.
        RunLua.settle(2);
        // The log function's table keeps every logged line in its list field, in the order the
        // lines were logged.
        LuaTable log = (LuaTable) Interpreter.functionsByName.get("log");
        assertEquals(Arrays.asList(
                "arithmetic 17 3 3 1024 -3",
                "strings LUA run ababab 5 42-x 4 7",
                "table 1,3,8,9 5",
                "sorted down 9,8,3,1",
                "closure 3",
                "varargs 3",
                "numeric for 22",
                "generic for a=1 b=2",
                "pcall false caught",
                "timer fired"), log.list);
    }

    @Test
    public void falseValuesAndComparisonRules() throws Exception {
        // 0 and "" are false; comparisons of mixed types are false; no string coercion in arithmetic.
        Object[] r = run("local zero, empty = 0, ''\n"
                + "local a = zero and 'yes' or 'no'\n"
                + "local b = empty and 'yes' or 'no'\n"
                + "local c = (1 < 2) and not (nil) and 'yes' or 'no'\n"
                + "local d = ('a' < 'b') and 'yes' or 'no'\n"
                + "return a, b, c, d, 3 == 3.0, 'x' == 'x', 2 <= 2\n");
        // 0 and '' both count as false here, so a and b give 'no'. c needs not (nil) to be true,
        // and d compares strings, so both give 'yes'. 3 == 3.0 is true because both are the same
        // number.
        assertEquals(Arrays.asList("no", "no", "yes", "yes", true, true, true), Arrays.asList(r));
        try {
            // Adding a string to a number raises an error instead of converting the string; 104 is
            // the error code the VM gives for that.
            run("return 1 + '2'\n");
            fail("no string coercion in arithmetic");
        } catch (LuaError e) {
            assertEquals(104, e.getErrorCode());
        }
    }

    @Test
    public void moduloAndPowerGiveLuasResults() throws Exception {
        // variables, so that luac folds none of them; % takes the divisor's sign, ^ any exponent
        Object[] r = run("local a, b, c = -7, 2, 9\nreturn a % 3, 5 % -c, 5.5 % b, b ^ -1, c ^ 0.5, b ^ 10\n");
        // Worked through a - floor(a/b)*b: -7 % 3 = -7 - (-3)(3) = 2, and 5 % -9 = 5 - (-1)(-9) =
        // -4, taking the divisor's sign; 5.5 % 2 = 1.5. For the powers, 2^-1 = 0.5, 9^0.5 = 3 and
        // 2^10 = 1024.
        assertEquals(Arrays.asList(2.0, -4.0, 1.5, 0.5, 3.0, 1024.0), Arrays.asList(r));
    }

    @Test
    public void upvaluesAreSharedUntilClosed() throws Exception {
        Object[] r = run("local fs = {}\n"
                + "for i = 1, 3 do local j = i fs[i] = function() j = j + 10 return j end end\n"
                + "local x = 1\n"
                + "local get = function() return x end\n"
                + "local set = function(v) x = v end\n"
                + "set(5)\n"
                + "return fs[1](), fs[1](), fs[3](), get()\n");
        // fs[1] has its own j starting at 1, so two calls give 11 and then 21. fs[3]'s j starts at
        // 3 and gives 13. get and set share one x, so after set(5) get returns 5.
        assertEquals(Arrays.asList(11.0, 21.0, 13.0, 5.0), Arrays.asList(r));
    }

    @Test
    public void aClosureMadeInsideAClosureSharesTheVariableAfterItsDefinerReturns() throws Exception {
        Object[] r = run("local function outer()\n"
                + "  local x = 0\n"
                + "  local h = function() return x end\n"
                + "  for i = 1, 2 do local j = i local c = function() return j end end\n"
                + "  local function f() return function() x = x + 1 return x end end\n"
                + "  local g = f()\n"
                + "  return g, h\n"
                + "end\n"
                + "local g, h = outer()\n"
                + "g() g()\n"
                + "return g(), h()\n");
        // g and h share outer's x after outer has returned. Three calls to g leave x at 3, and h
        // reads that same 3. The loop's closures over j in between must not disturb x's upvalue.
        assertEquals(Arrays.asList(3.0, 3.0), Arrays.asList(r));
    }

    @Test
    public void eachPassOfALoopKeepsItsOwnCapturedLocal() throws Exception {
        Object[] r = run("local fs, y = {}, 0\n"
                + "for i = 1, 2 do local j = i fs[i] = function() return j end y = 5 end\n"
                + "return fs[1](), fs[2]()\n");
        // Each pass of the loop makes a fresh j, so fs[1] returns 1 and fs[2] returns 2. The write
        // to y later in the same pass must not disturb the j already captured.
        assertEquals(Arrays.asList(1.0, 2.0), Arrays.asList(r));
    }

    @Test
    public void functionsEndInTailCalls() throws Exception {
        Object[] r = run("local function one() return 1 end\n"
                + "local function viaOne() return one() end\n"
                + "local function viaLen(s) return string.len(s) end\n"
                + "local a, b = viaOne(), viaLen('abc')\n"
                + "return a + b\n");
        // viaOne ends in a tail call to a Lua function and viaLen in one to a library function; 1
        // + 3 gives 4.
        assertEquals(Arrays.asList(4.0), Arrays.asList(r));
    }

    @Test
    public void aClosureKeepsItsVariableWhenItsMakerEndsInATailCall() throws Exception {
        Object[] r = run("local function id(v) return v end\n"
                + "local function make() local x = 7 return id(function() return x end) end\n"
                + "local f = make()\n"
                + "return f()\n");
        // make's x has to stay reachable through the closure even though make returns through a
        // tail call to id, so f() still gives 7.
        assertEquals(Arrays.asList(7.0), Arrays.asList(r));
    }

    @Test
    public void varargsAndMultipleResults() throws Exception {
        Object[] r = run("local function pack(...) return {...} end\n"
                + "local function three() return 1, 2, 3 end\n"
                + "local t = pack(three())\n"
                + "local a, b, c, d = three()\n"
                + "local function tail(...) return select('#', ...) end\n"
                + "return #t, d, tail(three()), (three())\n");
        // pack keeps all three results, so #t is 3. d is nil because three() gives only three
        // values. select('#') counts the 3 values passed on from a call in last position, and the
        // parentheses cut three() down to its first result, 1.
        assertEquals(Arrays.asList(3.0, com.solvavo.vm.LuaNil.nil, 3.0, 1.0), Arrays.asList(r));
    }

    @Test
    public void aGenericForEndsWhenItsIteratorReturnsNil() throws Exception {
        Object[] r = run("local t, k, n = {10, 20, 30}, 0, 0\n"
                + "local function it() k = k + 1 return t[k] end\n"
                + "for v in it do n = n + 1 if n > 10 then break end end\n"
                + "return n\n");
        // The iterator returns nil after the third element, which ends the loop with n at 3. The
        // break after 10 passes only stops a loop that would never end.
        assertEquals(Arrays.asList(3.0), Arrays.asList(r));
    }

    @Test
    public void aSortComparatorsErrorReachesTheCaller() throws Exception {
        Object[] r = run("local t, u = {5, 3, 8, 1}, {5, 3, 8, 1}\n"
                + "local ok, err = pcall(table.sort, t, function(a, b)\n"
                + "  if a == 3 or b == 3 then error('no threes') end return a < b end)\n"
                + "table.sort(u, function(a, b) if a < b then return true end end)\n"
                + "return ok, err, table.concat(u, ',')\n");
        // pcall returns false and the comparator's message exactly as given, once sorting t
        // reaches a 3. u's comparator returns nil instead of false when a >= b, and nil counts as
        // false, so u still sorts to 1,3,5,8.
        assertEquals(Arrays.asList(false, "no threes", "1,3,5,8"), Arrays.asList(r));
    }

    @Test
    public void aCallThatReturnsNothingGivesNilToEachWantedResultAndPassesOnNoValue() throws Exception {
        Object[] r = run("local function f(a, b) end\n"
                + "local x, y, z = f(10, 20)\n"
                + "return x, y, z, #{f()}, select('#', f())\n");
        // x, y and z each get nil, while {f()} is empty and select('#', f()) is 0. The call passes
        // on no values at all, not a single nil.
        assertEquals(Arrays.asList(com.solvavo.vm.LuaNil.nil, com.solvavo.vm.LuaNil.nil, com.solvavo.vm.LuaNil.nil, 0.0, 0.0),
                Arrays.asList(r));
    }
}
