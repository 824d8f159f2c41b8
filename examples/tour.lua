-- A tour of the Lua runtime, for the README's RunLua command and LuaVmTest.
log = {}
local function say(...)
  local parts = {}
  for i = 1, select("#", ...) do
    table.insert(parts, tostring((select(i, ...))))
  end
  local line = table.concat(parts, " ")
  print(line)
  table.insert(log, line)
end

say("arithmetic", 7 + 5 * 2, (7 + 5) / 4, 7 % 4, 2 ^ 10, -3)
say("strings", string.upper("lua"), string.sub("runtime", 1, 3), string.rep("ab", 3),
    string.len("hello"), string.format("%d-%s", 42, "x"), string.find("runtime", "time"))

local t = {5, 3, 8}
table.insert(t, 1)
table.insert(t, 1, 9)
local removed = table.remove(t, 2)
table.sort(t)
say("table", table.concat(t, ","), removed)
table.sort(t, function(a, b) return a > b end)
say("sorted down", table.concat(t, ","))

local function counter()
  local n = 0
  return function() n = n + 1 return n end
end
local c = counter()
c()
c()
say("closure", c())

local function count(...) return select("#", ...) end
say("varargs", count(1, nil, 3))

local sum = 0
for i = 10, 1, -3 do sum = sum + i end
say("numeric for", sum)

local keys = {}
for k, v in pairs({a = 1, b = 2}) do table.insert(keys, k .. "=" .. tostring(v)) end
table.sort(keys)
say("generic for", table.concat(keys, " "))

timer.schedule("tick", function() say("timer fired") end, 1, false)
timer.schedule("never", function() say("cancelled timer fired") end, 1, false)
timer.cancel("never")

say("pcall", pcall(function() error("caught") end))
error("script failed on purpose")
