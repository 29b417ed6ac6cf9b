// Stand-in for the game engine's Lua-Java bridge, which stands for the Lua VM: it prints the Lua
// function handle and the value on one line.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.out.println(luaFunctionId + " " + value);
		// Always 0; the real bridge calls the Lua function.
		return 0;
	}
}
