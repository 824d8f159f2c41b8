package app.tables;

import android.util.Log;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import tables.ManagedEntry;

/**
 * Client side of the remote debugger: talks to the debugger over a command
 * socket and a relay socket and answers its requests about the running code.
 */
public class DebugClient{

    private Socket socket                            = null;
    private DataInputStream inputStream              = null;
    private DataOutputStream outputStream            = null;
    private Socket relaySocket                       = null;
    private DataOutputStream relayOutput             = null;
    private Thread readerThread                      = null;

    public boolean running                           = false;
    private int queueIndex                           = 0;

    private Hashtable<String, Hashtable<Integer, Boolean>> listeners     = null;
    private Hashtable<Integer, Node> functionsByHandle = null;
    private Vector<Object[]> callStack               = null;
    private LuaTable rootTable                       = null;

    private Hashtable<String, Boolean> allowedNames  = null;
    private Hashtable<Function, String> functionNames = null;

    public volatile boolean busy                     = false;
    public volatile boolean collecting               = false;
    public volatile boolean rewinding                = false;
    public volatile int cursor                       = 0;

    // Most recently created client, returned by getInstance()
    private static DebugClient instance              = null;
    private boolean active                           = false;
    private boolean halted                           = false;
    private boolean canReport                        = true;
    private final String tagOne                      = StringDecoder.decode("", '+', '\u0001');
    private final String tagTwo                      = StringDecoder.decode("", '\u00f8', '\u0002');
    private final String tagThree                    = StringDecoder.decode("", '\u00f7', '\u0002');
    public static int phaseValue                     = 28;
    public static int phaseBase                      = 0;

    public static int phaseStep                      = 1;
    public static int phaseModulus                   = 2;

    static{
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = 56;
            phaseBase = phaseSpan();
        }
        if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
            phaseValue = 61;
            phaseBase = phaseSpan();
        }
    }

    public DebugClient() {
        super();
        instance = this;
        listeners = new Hashtable<String, Hashtable<Integer, Boolean>>();
        functionsByHandle = new Hashtable<Integer, Node>();
        callStack = new Vector<Object[]>();
        rootTable = new LuaTable();
        rootTable.map = Interpreter.functionsByName;
        allowedNames = initAllowedNames();
        functionNames = new Hashtable<Function, String>();

        readerThread = new Thread(new Runnable(){
            public int stateA    = 0;
            public int stateB    = 1;
            public int stateC    = 2;
            public int stateD    = 83;
            public void run() {
                if((constTwo() + stateB) * constTwo() % stateC != stateA){
                    stateA = constTwo();
                }
                processCommands();
            }
            public int constTwo(){
                return 2;
            }
        });
    }

    public void connect(String host, int port, int timeoutMs){
        active = true;
        try{
            this.socket = new Socket();
            Log.d(StringDecoder.decode("", '\u0099', '\u0004'),
                    StringDecoder.decodeKeyed("", '\u00b1', '6', '\u0001') + host
                    + StringDecoder.decode("", 'h', '\u0002') + port);
            this.socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), timeoutMs);
            Log.d(StringDecoder.decodeKeyed("", '\u00a5', '\u0091', '\0'),
                    StringDecoder.decodeKeyed("", ',', '\u00ee', '\u0001'));
            this.socket.setTcpNoDelay(true);
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            connectRelay(host);
            this.sendMessage(StringDecoder.decode("", '.', '\u0004'), false);
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
        }catch(Exception e){
            Log.e(StringDecoder.decode("", 'l', '\u0003'), e.getMessage());
            if (this.socket.isConnected()){
                this.sendMessage(StringDecoder.decode("", '#', '\u0003'), false);
            }
            this.closeAll(false);
        }

        if(active){
            Log.e(StringDecoder.decode("", '0', '\0'),
                    StringDecoder.decodeKeyed("", '\u0005', '\u00d3', '\u0003'));
            running = true;
            readerThread.start();
        }
    }

    public static int phaseSpan(){
        return 45;
    }

    public static DebugClient getInstance(){
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = phaseSpan();
            phaseBase = 65;
        }
        phaseValue = phaseSpan();
        phaseValue = phaseSpan();
        if(instance == null){
            return new DebugClient();
        }
        return instance;
    }

    public boolean isReady() {
        if(active && !halted){
            if((phaseValue + phaseStepValue()) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = 34;
            }
            return true;
        }
        return false;
    }

    public static int phaseStepValue(){
        return 1;
    }

    public boolean isHalted() {
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = 67;
            phaseBase = phaseSpan();
        }
        boolean result = halted;
        if((phaseSpan() + phaseStep) * phaseSpan() % phaseModulusValue() != phaseBase){
            phaseValue = phaseSpan();
            phaseBase = 16;
        }
        return result;
    }

    public static int phaseModulusValue(){
        return 2;
    }

    public void processCommands(){
        while(true){
            String command = this.readLine();
            // readLine() hands back the "" literal once the connection has failed
            if(command == null || command == ""){
                break;
            }
            Log.d(StringDecoder.decode("", '\u00d6', '\0'),
                    StringDecoder.decodeKeyed("", 'w', '\u00d3', '\0') + command);

            if(command.startsWith(StringDecoder.decode("", 'i', '\u0005'))){
                handleCallRequest(command);
                continue;
            }
            if(command.startsWith(StringDecoder.decodeKeyed("", '\u00e6', '9', '\0'))){
                sendStackTrace();
                continue;
            }
            if(command.startsWith(StringDecoder.decode("", '#', '\0'))){
                collecting = true;
                if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                    phaseValue = phaseSpan();
                    phaseBase = phaseSpan();
                }
                cursor = callStack.size();
                sendMessage(StringDecoder.decode("", '\u00ca', '\u0004'), true);
                sendMessage(StringDecoder.decodeKeyed("", '\u00de', '\u00c7', '\u0003'), false);
                wakeWaiter();
                continue;
            }
            if(command.startsWith(StringDecoder.decode("", '\u0011', '\u0002'))){
                sendMessage(StringDecoder.decodeKeyed("", '\u0097', '\u00c9', '\u0002'), true);
                sendMessage(StringDecoder.decode("", '\u00a1', '\0'), false);
                wakeWaiter();
                continue;
            }
            if(command.startsWith(StringDecoder.decodeKeyed("", '\u001b', '\u00a7', '\u0001'))){
                busy = true;
                sendMessage(StringDecoder.decodeKeyed("", 'f', '\u00eb', '\0'), true);
                sendMessage(StringDecoder.decode("", '\u0099', '\u0002'), false);
                wakeWaiter();
                continue;
            }
            if(command.startsWith(StringDecoder.decode("", '\u00eb', '\u0003'))){
                rewinding = true;
                cursor = callStack.size() - 1;
                sendMessage(StringDecoder.decodeKeyed("", '\u0099', '\u00a4', '\u0002'), true);
                sendMessage(StringDecoder.decodeKeyed("", '\u00af', '3', '\u0002'), false);
                wakeWaiter();
                continue;
            }
            if(command.startsWith(StringDecoder.decode("", '9', '\u0002'))){
                handleRegister(command);
                continue;
            }
            if((phaseSpan() + phaseStep) * phaseSpan() % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
            if(command.startsWith(StringDecoder.decode("", '\u00b7', '\u0003'))){
                handleUnregister(command);
                continue;
            }
            if(command.startsWith(StringDecoder.decodeKeyed("", '\u00d5', '\u00c9', '\u0003'))){
                handleExecute(command);
                continue;
            }
            if(command.startsWith(StringDecoder.decodeKeyed("", '|', '\u0012', '\u0001'))){
                this.sendMessage(StringDecoder.decode("", 'j', '\u0001'), false);
                this.closeAll(true);
                return;
            }
        }
        this.closeAll(true);
    }

    public boolean isListening(String moduleName, int event){
        if(!listeners.containsKey(moduleName)) return false;
        Hashtable<Integer, Boolean> moduleListeners = listeners.get(moduleName);
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
                phaseValue = 34;
                phaseBase = phaseSpan();
            }
            phaseValue = phaseSpan();
            phaseBase = 22;
        }
        return moduleListeners.containsKey(event);
    }

    public boolean executeChunk(Node chunk, CallFrame env){
        Enumeration<Integer> registeredEvents = functionsByHandle.keys();
        Hashtable<String, Object> savedValues = new Hashtable<String, Object>();
        Hashtable<String, Integer> upvalueMap = bindUpvalues(chunk, env, savedValues);
        halted = true;
        while(registeredEvents.hasMoreElements()){
            Node registerChunk = functionsByHandle.get(registeredEvents.nextElement());
            Object[] registerResult;
            try{
                registerResult = new Function(registerChunk, true).execute(null);
            }catch (Exception e){
                continue;
            }
            phaseValue = 21;
            phaseValue = 82;
            if(registerResult == null || registerResult.length <= 0){
                continue;
            }
            if(registerResult[0] == LuaNil.nil || registerResult[0] == Boolean.FALSE){
                continue;
            }
            storeUpvalues(env, upvalueMap, savedValues);
            halted = false;
            return true;
        }
        storeUpvalues(env, upvalueMap, savedValues);
        halted = false;
        return false;
    }

    public void pushFrame(Function callee, CallFrame env){
        Object record[] = new Object[2];
        record[0] = callee;
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = 77;
            if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                phaseValue = phaseSpan();
                phaseBase = 11;
            }
        }
        record[1] = env;
        callStack.add(record);
    }

    public void popFrame(){
        int last = callStack.size() - 1;
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        callStack.remove(last);
        if(getStackDepth() == 0 && isReady()){
            if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                phaseValue = 16;
                phaseBase = phaseSpan();
            }
            sendMessage(StringDecoder.decode("", '\n', '\0'), true);
            resetState();
        }
    }

    public int getStackDepth(){
        if((phaseValue + phaseStepValue()) * phaseValue % phaseModulus != phaseBase){
            if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                phaseValue = 2;
                phaseBase = 18;
            }
            phaseValue = 82;
            phaseBase = phaseSpan();
        }
        return callStack.size();
    }

    public void resetState(){
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseZeroValue()){
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        rewinding = false;
        collecting = false;
        busy = false;
    }

    public static int phaseZeroValue(){
        return 0;
    }

    public void sendMessage(String msg, boolean relay){
        String modified = msg + StringDecoder.decode("", 'a', '\u0003');
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseZeroValue()){
            phaseValue = 33;
            phaseBase = phaseSpan();
        }
        writeLine(modified, relay);
        if(phaseValue * (phaseValue + phaseStep) % phaseModulusValue() != 0){
            phaseValue = 35;
            phaseBase = 67;
        }
    }

    private Node readProto(){
        Node chunk = new Node();
        if((phaseSpan() + phaseStep) * phaseSpan() % phaseModulus != phaseBase){
            phaseValue = 93;
            phaseBase = 43;
        }
        try{
            DataInputStream in = this.inputStream;
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
            in.skipBytes(12);
            ProtoLoader.load(chunk, this.inputStream);
            return chunk;
        }catch(IOException e){
            // Falls through to shutting the client down
        }
        closeAll(true);
        return null;
    }

    private Object[] runTopFrame(Node chunk) throws Exception{
        Object topFrame[] = callStack.lastElement();
        Node itemEnv = (Node)((Function)topFrame[0]).body;
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        CallFrame savedEnv = (CallFrame)topFrame[1];
        Hashtable<String, Object> savedValues = new Hashtable<String, Object>();
        Hashtable<String, Integer> upvalueMap = bindUpvalues(itemEnv, savedEnv, savedValues);
        halted = true;
        Object[] result;
        try{
            Function handler = new Function(chunk, true);
            result = handler.execute(null);
        }catch(Exception e){
            halted = false;
            storeUpvalues(savedEnv, upvalueMap, savedValues);
            throw e;
        }
        if((phaseSpan() + phaseStep) * phaseSpan() % phaseModulus != phaseBase){
            phaseValue = 0;
            phaseBase = phaseSpan();
        }
        halted = false;
        storeUpvalues(savedEnv, upvalueMap, savedValues);
        return result;
    }

    // Exposes the frame's visible locals as globals, keeping any globals they shadow in savedValues
    private Hashtable<String, Integer> bindUpvalues(Node chunk, CallFrame savedEnv, Hashtable savedValues){
        Hashtable<String, Integer> upvalueMap = new Hashtable<String, Integer>();
        int bytecodeHeader = savedEnv.index + 1;
        if((phaseValue + phaseStep) * phaseValue % phaseModulusValue() != phaseBase){
            phaseValue = 35;
            phaseBase = 7;
        }
        Hashtable<String, Integer> upvalueIndices = mapUpvalues(chunk, bytecodeHeader);
        Enumeration<String> itemKeys = upvalueIndices.keys();
        Hashtable globalValues = Interpreter.functionsByName;
        while(itemKeys.hasMoreElements()){
            String name = itemKeys.nextElement();
            Integer itemIndex = upvalueIndices.get(name);
            if(globalValues.containsKey(name)){
                if((phaseValue + phaseStepValue()) * phaseValue % phaseModulus != phaseBase){
                    phaseValue = 56;
                    phaseBase = phaseSpan();
                }
                savedValues.put(name, globalValues.get(name));
            }
            upvalueMap.put(name, itemIndex);
            globalValues.put(name, savedEnv.values[itemIndex.intValue()]);
        }
        return upvalueMap;
    }

    // Copies the globals back into the frame and restores the globals they shadowed
    private void storeUpvalues(CallFrame targetEnv, Hashtable<String, Integer> upvalueMap, Hashtable savedValues){
        Hashtable globalValues = Interpreter.functionsByName;
        for(Enumeration<String> iv = upvalueMap.keys(); iv.hasMoreElements();){
            String name = iv.nextElement();
            int itemIndex = upvalueMap.get(name).intValue();
            targetEnv.values[itemIndex] = globalValues.get(name);
            if(savedValues.containsKey(name)){
                if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                    phaseValue = 48;
                    phaseBase = 15;
                }
                globalValues.put(name, savedValues.get(name));
                if((phaseValue + phaseStep) * phaseValue % phaseModulusValue() != phaseBase){
                    phaseValue = 33;
                    phaseBase = 46;
                }
                continue;
            }
            globalValues.remove(name);
        }
    }

    private String readLine(){
        try{
            return this.inputStream.readLine();
        } catch(IOException e){
            closeAll(true);
            if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
                phaseValue = phaseSpan();
                phaseBase = 40;
            }
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseZeroValue()){
                phaseValue = phaseSpan();
                phaseBase = 27;
            }
            return "";
        }
    }

    private void writeLine(String line, boolean relay){
        try{
            if(relay){
                Log.d(StringDecoder.decode("", 'D', '\u0005'), StringDecoder.decode("", '/', '\u0005') + line);
                this.relayOutput.write(line.getBytes());
                this.relayOutput.flush();
            }
            else{
                Log.d(StringDecoder.decode("", 't', '\u0002'),
                        StringDecoder.decodeKeyed("", '~', '\u00b8', '\u0002') + line);
                DataOutputStream out = this.outputStream;
                byte[] bytes = line.getBytes();
                if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
                    phaseValue = 51;
                    phaseBase = 82;
                }
                out.write(bytes);
                this.outputStream.flush();
            }
        } catch(IOException e){
            closeAll(true);
            return;
        }
        if(phaseValue * (phaseValue + phaseStep) % phaseModulusValue() != 0){
            phaseValue = phaseSpan();
            phaseBase = 7;
        }
    }

    private void connectRelay(String host) throws Exception{
        String response = readLine();
        Log.d(StringDecoder.decodeKeyed("", '\u00a1', '^', '\u0001'),
                StringDecoder.decode("", '\u008c', '\u0002') + response);
        if(phaseSpan() * (phaseSpan() + phaseStep) % phaseModulus != 0){
            phaseValue = 48;
            phaseBase = phaseSpan();
        }
        String parts[] = response.split(StringDecoder.decodeKeyed("", '\u008d', '\u00b7', '\u0001'));
        if(!response.startsWith(StringDecoder.decode("", '\u00cc', '\u0001'))){
            throw new Exception(StringDecoder.decode("", '\u00a1', '\0') + response);
        }
        int port = Integer.parseInt(parts[1]);
        Log.d(StringDecoder.decode("", '!', '\0'), StringDecoder.decode("", '\u0005', '\u0004') + port);

        this.relaySocket = new Socket(InetAddress.getByName(host), port);
        Log.d(StringDecoder.decodeKeyed("", '\u000e', '\u00a1', '\0'),
                StringDecoder.decodeKeyed("", '\u00de', '\u00d1', '\u0003'));
        this.relaySocket.setTcpNoDelay(true);
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = 94;
        }
        this.relayOutput = new DataOutputStream(this.relaySocket.getOutputStream());
    }

    // Maps the names of the locals live at startScope to their slot in the frame
    private Hashtable<String, Integer> mapUpvalues(Node chunk, int startScope){
        Hashtable<String, Integer> upvalueMap = new Hashtable<String, Integer>();
        Vector items = chunk.rows;
        int itemIndex = 0;
        for(int i = 0; i < items.size(); i++){
            Object record = items.get(i);
            if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                phaseValue = 17;
                phaseBase = phaseSpan();
            }
            Vector itemRecord = (Vector)record;
            int savedIndex = ((Integer)itemRecord.get(1)).intValue();
            if(phaseSpan() * (phaseSpan() + phaseStep) % phaseModulus != 0){
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
            if(savedIndex < startScope && startScope <= ((Integer)itemRecord.get(2)).intValue()){
                upvalueMap.put((String)itemRecord.get(0), itemIndex);
                itemIndex++;
            }
        }
        return upvalueMap;
    }

    private int findUpvalueIndex(Node chunk, int startScope, String name){
        Vector items = chunk.rows;
        int found = -1;
        int itemIndex = 0;
        for(int i = 0; i < items.size(); i++){
            Vector itemRecord = (Vector)items.get(i);
            Object val = itemRecord.get(1);
            if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                phaseValue = 18;
                phaseBase = 79;
            }
            if(((Integer)val).intValue() >= startScope){
                continue;
            }
            Integer endScope = (Integer)itemRecord.get(2);
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseZeroValue()){
                phaseValue = 40;
                phaseBase = 48;
            }
            if(startScope > endScope.intValue()){
                continue;
            }
            if(((String)itemRecord.get(0)).equals(name)){
                found = itemIndex;
            }
            itemIndex++;
        }
        return found;
    }

    // Global names that encodeProperties leaves out
    private Hashtable<String, Boolean> initAllowedNames(){
        Hashtable<String, Boolean> result = new Hashtable<String, Boolean>();
        String[] names = new String[30];
        names[0] = StringDecoder.decodeKeyed("", 'T', '\u0099', '\u0002');
        names[1] = StringDecoder.decodeKeyed("", '\u00c5', 't', '\u0002');
        names[2] = StringDecoder.decodeKeyed("", 'i', '\u0013', '\u0003');
        names[3] = StringDecoder.decode("", '\u0017', '\u0001');
        names[4] = StringDecoder.decode("", '\u00bd', '\u0004');
        names[5] = StringDecoder.decodeKeyed("", '\u00f2', '<', '\u0003');
        names[6] = StringDecoder.decode("", 'I', '\u0001');
        names[7] = StringDecoder.decodeKeyed("", 'W', '\u00d8', '\u0003');
        names[8] = StringDecoder.decodeKeyed("", '\u00ba', '\u0012', '\u0001');
        names[9] = StringDecoder.decodeKeyed("", '\u008f', '\u0091', '\u0003');
        names[10] = StringDecoder.decode("", '\u000e', '\u0002');
        names[11] = StringDecoder.decode("", '\u00dd', '\u0005');
        names[12] = StringDecoder.decode("", '\u00c4', '\u0003');
        names[13] = StringDecoder.decodeKeyed("", '\u00f5', 'x', '\u0003');
        names[14] = StringDecoder.decode("", '\u008a', '\0');
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        names[15] = StringDecoder.decode("", 'M', '\u0002');
        names[16] = StringDecoder.decode("", '%', '\0');
        names[17] = StringDecoder.decode("", '\u0004', '\u0002');
        names[18] = StringDecoder.decode("", '\u0016', '\u0005');
        names[19] = StringDecoder.decodeKeyed("", '\u00b6', '\u00cb', '\0');
        names[20] = StringDecoder.decode("", '$', '\u0003');
        names[21] = StringDecoder.decode("", '0', '\u0003');
        names[22] = StringDecoder.decodeKeyed("", 'x', '\u00eb', '\u0001');
        if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        names[23] = StringDecoder.decodeKeyed("", '\u00a5', '\u00f3', '\0');
        names[24] = StringDecoder.decodeKeyed("", '#', '\u00a4', '\u0003');
        names[25] = StringDecoder.decodeKeyed("", '\u0093', '.', '\u0003');
        names[26] = StringDecoder.decodeKeyed("", '\u00bf', '\u0086', '\u0003');
        names[27] = StringDecoder.decode("", '\u00f8', '\u0003');
        names[28] = StringDecoder.decode("", '~', '\0');
        names[29] = StringDecoder.decodeKeyed("", '\u008d', '\u0091', '\0');
        for(int i = 0; i < names.length; i++){
            result.put(names[i], true);
        }
        return result;
    }

    private String encodeProperties(Hashtable items){
        StringBuffer result = new StringBuffer();
        for(Enumeration i = items.keys(); i.hasMoreElements();){
            Object name = i.nextElement();
            String key = name.toString();
            Object value = items.get(name);
            boolean keyOnly = false;
            if(value instanceof UiStateNotifier){
                if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                    phaseValue = phaseSpan();
                    phaseBase = phaseSpan();
                }
                if(!((UiStateNotifier) value).isLoaded()){
                    result.append(URLEncoder.encode(key))
                            .append(StringDecoder.decode("", '\u00c1', '\u0002'));
                    keyOnly = true;
                }
            }

            if(!keyOnly && !allowedNames.containsKey(key) && !(value instanceof Function)
                    && !(value instanceof ColorParser)){
                result.append(URLEncoder.encode(key))
                        .append(StringDecoder.decodeKeyed("", '\u0095', '\u0092', '\u0003'))
                        .append(encodeValue(value))
                        .append(StringDecoder.decode("", '\u00a9', '\u0001'));
            }
            phaseValue = 3;
            phaseValue = 80;
            phaseValue = phaseSpan();
        }
        return result.toString();
    }

    private String encodeWidget(LuaWidget widget){
        StringBuffer result = new StringBuffer();
        Hashtable properties = widget.getProperties();
        for(Enumeration i = properties.keys(); i.hasMoreElements();){
            String key = (String)i.nextElement();
            result.append(URLEncoder.encode(key))
                    .append(StringDecoder.decodeKeyed("", '\u00c1', '\u00dc', '\u0002'))
                    .append(properties.get(key))
                    .append(StringDecoder.decodeKeyed("", '\u008d', 'n', '\u0002'));
        }

        if(!(widget instanceof UiStateNotifier) && !(widget instanceof ManagedEntry)){
            if(phaseSpan() * (phaseSpan() + phaseStep) % phaseModulus != 0){
                phaseValue = 39;
                phaseBase = phaseSpan();
            }
            if(!(widget instanceof ContainerWidget) && !(widget instanceof ItemLayout)){
                return result.toString();
            }
        }

        ArrayList children = widget.getChildWidgets();
        for(Iterator i = children.iterator(); i.hasNext();){
            if((phaseValue + phaseStepValue()) * phaseValue % phaseModulusValue() != phaseBase){
                phaseValue = 72;
                phaseBase = phaseSpan();
            }
            LuaWidget w = (LuaWidget)i.next();
            result.append(URLEncoder.encode(w.getID()))
                    .append(StringDecoder.decodeKeyed("", '\u00ab', 'v', '\0'))
                    .append(encodeValue(w))
                    .append(StringDecoder.decodeKeyed("", '\u008e', '\n', '\u0002'));
        }

        return result.toString();
    }

    private String encodeTable(LuaTable table){
        StringBuffer result = new StringBuffer();
        int index = 1;
        for(Object item : table.list){
            result.append(Integer.toString(index))
                    .append(StringDecoder.decodeKeyed("", '\u000b', 'r', '\u0002'))
                    .append(encodeValue(item))
                    .append(StringDecoder.decodeKeyed("", '&', '\u00f7', '\u0001'));
            index++;
        }

        for(Enumeration i = table.map.keys(); i.hasMoreElements();){
            Object key = i.nextElement();
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 86;
                phaseBase = 49;
            }
            Object value = table.map.get(key);
            result.append(URLEncoder.encode(key.toString()));
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = 91;
            }
            result.append(StringDecoder.decode("", '\u00c3', '\u0002'))
                    .append(encodeValue(value))
                    .append(StringDecoder.decode("", '\u00c0', '\u0004'));
        }
        return result.toString();
    }

    private void handleCallRequest(String request){
        String[] parts = request.split(StringDecoder.decodeKeyed("", 's', '\u00cb', '\u0002'), 3);
        int frame = Integer.parseInt(parts[1]);
        String[] path = URLDecoder.decode(parts[2]).split(StringDecoder.decode("", '\u0006', '\u0003'));
        Object[] record = callStack.elementAt(callStack.size() - frame);
        Node chunk = (Node)((Function)record[0]).body;
        CallFrame env = (CallFrame)record[1];
        Object obj;
        if(path[0].equals(StringDecoder.decodeKeyed("", '\u00a6', '=', '\0'))){
            obj = rootTable;
        }
        else{
            int upIndex = findUpvalueIndex(chunk, env.index + 1, path[0]);
            // a name that is no live local of the frame reads as nil
            obj = upIndex < 0 ? LuaNil.nil : env.values[upIndex];
        }
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = phaseSpan();
            phaseBase = 74;
        }

        StringBuffer buffer = new StringBuffer(StringDecoder.decodeKeyed("", '\u00be', '\u00ae', '\0'))
                .append(frame)
                .append(StringDecoder.decode("", 'M', '\u0005'))
                .append(parts[2]);
        for(int i = 1; i < path.length; i++){
            if(obj instanceof LuaWidget){
                LuaWidget widget = (LuaWidget)obj;
                Object value = widget.getChildWidget(path[i]);
                if(value == null){
                    value = widget.getProperty(path[i]);
                }
                obj = value;
            }
            else if(obj instanceof LuaTable){
                try{
                    obj = ((LuaTable)obj).getTable(Double.parseDouble(path[i]));
                } catch(NumberFormatException e){
                    obj = ((LuaTable)obj).getTable(path[i]);
                    continue;
                }
                if(phaseSpan() * (phaseSpan() + phaseStepValue()) % phaseModulus != 0){
                    phaseValue = 87;
                    phaseBase = 82;
                }
            }
            else{
                break;
            }
        }

        StringBuffer response = new StringBuffer(URLEncoder.encode(describeValue(obj)));
        if(obj instanceof LuaTable){
            if(obj == this.rootTable){
                response.append(StringDecoder.decode("", '*', '\u0005'))
                        .append(encodeProperties(this.rootTable.map));
            }
            else if(obj instanceof LuaWidget){
                response.append(StringDecoder.decode("", '\u001f', '\u0002'))
                        .append(encodeWidget((LuaWidget)obj));
            }
            else{
                response.append(StringDecoder.decode("", '9', '\u0004'))
                        .append(encodeTable((LuaTable)obj));
            }
        }

        response.append(StringDecoder.decode("", '\u00ad', '\u0002'));
        buffer.append(response);
        writeLine(buffer.toString(), true);
        writeLine(response.toString(), false);
    }

    private String encodeValue(Object value){
        if(value instanceof LuaNil){
            return StringDecoder.decode("", '\u0088', '\u0004');
        }
        if(value instanceof Double){
            return StringDecoder.decodeKeyed("", '\u00a0', '\r', '\u0001');
        }
        if(value instanceof String){
            return StringDecoder.decode("", '\u00b9', '\u0003');
        }
        if((phaseSpan() + phaseStepValue()) * phaseSpan() % phaseModulus != phaseBase){
            phaseValue = 44;
            phaseBase = phaseSpan();
        }
        if(value instanceof Function){
            return StringDecoder.decode("", '~', '\u0002');
        }
        if(value instanceof Boolean){
            return StringDecoder.decode("", '6', '\u0005');
        }
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = 77;
        }
        if(value instanceof LuaWidget){
            if(value instanceof UiStateNotifier && !((UiStateNotifier) value).isLoaded()){
                return StringDecoder.decodeKeyed("", '\u008b', '\n', '\u0002');
            }
            return ((LuaWidget)value).getType();
        }
        if(!(value instanceof LuaTable)){
            return StringDecoder.decode("", '\u00c1', '\u0003');
        }
        return StringDecoder.decode("", '\u001e', '\u0003');
    }

    private String describeValue(Object value){
        if(value instanceof LuaWidget){
            return ((LuaWidget)value).getType();
        }
        if(value instanceof LuaTable){
            return StringDecoder.decode("", '\u00d4', '\0');
        }
        if(value instanceof Function){
            if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
                phaseValue = phaseSpan();
                phaseBase = 39;
            }
            return StringDecoder.decode("", '\u0080', '\u0001');
        }
        if(value instanceof String){
            String quoted = new StringBuilder().append(StringDecoder.decode("", '\u00d4', '\0'))
                    .append((String)value)
                    .append(StringDecoder.decode("", '`', '\u0004')).toString();
            if(phaseValue * (phaseValue + phaseStep) % phaseModulusValue() != 0){
                phaseValue = 29;
                phaseBase = 23;
            }
            return quoted;
        }
        return value.toString();
    }

    private String functionName(Function callee){
        if(functionNames.containsKey(callee)){
            return functionNames.get(callee);
        }

        Hashtable frames = Interpreter.functionsByName;
        for(Enumeration i = frames.keys(); i.hasMoreElements();){
            Object key = i.nextElement();
            if(phaseValue * (phaseValue + phaseStep) % phaseModulusValue() != 0){
                phaseValue = 96;
                phaseBase = 99;
            }
            if(frames.get(key) == callee){
                String name = (String)key;
                if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseZeroValue()){
                    phaseValue = phaseSpan();
                    phaseBase = 75;
                }
                functionNames.put(callee, name);
                return name;
            }
        }

        return StringDecoder.decodeKeyed("", '\u00d8', '\u00d5', '\u0002');
    }

    private String shortenForLog(String value){
        int length = value.length();
        if(length > 60){
            StringBuilder result = new StringBuilder().append(value.substring(0, 29))
                    .append(StringDecoder.decodeKeyed("", '`', 'T', '\u0003'));
            if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
                phaseValue = 94;
                phaseBase = phaseSpan();
            }
            if((phaseValue + phaseStepValue()) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 45;
                phaseBase = 61;
            }
            return result.append(value.substring(length - 28, length)).toString();
        }
        return value;
    }

    private void sendStackTrace(){
        int count = callStack.size();
        StringBuffer trace = new StringBuffer(StringDecoder.decode("", '|', '\u0001'));
        for(int i = count - 1; ; i--){
            if(i < 0){
                trace.append(StringDecoder.decode("", 'D', '\0'));
                writeLine(trace.toString(), true);
                writeLine(trace.toString(), false);
                return;
            }
            Object[] record = callStack.elementAt(i);
            Function callee = (Function)record[0];
            Node chunk = (Node)callee.body;
            if(chunk.intIndex.length == 0){
                continue;
            }
            CallFrame childEnv = (CallFrame)record[1];
            Hashtable<String, Integer> upvalueMap = mapUpvalues(chunk, childEnv.index + 1);
            Enumeration<String> itemNames = upvalueMap.keys();
            trace.append(count - i).append(StringDecoder.decode("", '|', '\u0005'));
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 80;
                phaseBase = 4;
            }
            trace.append(functionName(callee)).append(StringDecoder.decode("", '\u00e7', '\0'));
            trace.append(StringDecoder.decodeKeyed("", 'F', 'm', '\0'))
                    .append(URLEncoder.encode(chunk.label))
                    .append(StringDecoder.decode("", ';', '\u0001'));
            if((phaseValue + phaseStep) * phaseValue % phaseModulusValue() != phaseBase){
                phaseValue = 4;
                phaseBase = phaseSpan();
            }
            trace.append(URLEncoder.encode(shortenForLog(chunk.label)))
                    .append(StringDecoder.decodeKeyed("", '.', '\u00ce', '\u0003'))
                    .append(chunk.intIndex[childEnv.index]);
            while(itemNames.hasMoreElements()){
                String name = itemNames.nextElement();
                trace.append(StringDecoder.decodeKeyed("", '\u00b0', '\u00c4', '\0'))
                        .append(URLEncoder.encode(name))
                        .append(StringDecoder.decode("", '\u00aa', '\u0002'))
                        .append(encodeValue(childEnv.values[upvalueMap.get(name).intValue()]));
            }
            trace.append(StringDecoder.decode("", 'q', '\u0005'));
            if(i != 0){
                trace.append(StringDecoder.decode("", 'U', '\u0004'));
            }
        }
    }

    private void handleRegister(String request){
        String parts[] = request.split(StringDecoder.decode("", 'B', '\0'));
        if(parts.length >= 3)
        {
            String moduleName = URLDecoder.decode(parts[1]);
            Hashtable<Integer, Boolean> moduleListeners = listeners.get(moduleName);
            if(moduleListeners == null)
            {
                moduleListeners = new Hashtable<Integer, Boolean>();
                listeners.put(moduleName, moduleListeners);
            }
            Integer eventHandle = Integer.valueOf(parts[2]);
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 18;
                phaseBase = phaseSpan();
            }
            moduleListeners.put(eventHandle, Boolean.TRUE);
            sendMessage(StringDecoder.decodeKeyed("", '\u0015', '\u00b3', '\u0001'), true);
            sendMessage(StringDecoder.decodeKeyed("", '!', '\u00a8', '\0'), false);
            return;
        }
        if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = 47;
        }
        sendMessage(StringDecoder.decodeKeyed("", '\u00a6', ',', '\u0003'), false);
    }

    private void handleUnregister(String request){
        if((phaseValue + phaseStep) * phaseValue % phaseModulusValue() != phaseBase){
            if((phaseValue + phaseStepValue()) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 50;
                phaseBase = 18;
            }
            phaseValue = phaseSpan();
            phaseBase = 2;
        }
        String[] parts = request.split(StringDecoder.decode("", '\u00ad', '\u0005'));
        if(parts.length < 3)
        {
            sendMessage(StringDecoder.decode("", ')', '\u0002'), false);
            return;
        }
        String moduleName = URLDecoder.decode(parts[1]);
        Hashtable<Integer, Boolean> moduleListeners = listeners.get(moduleName);
        if(moduleListeners != null){
            moduleListeners.remove(Integer.valueOf(parts[2]));
        }
        sendMessage(StringDecoder.decode("", '\u00a7', '\u0003'), true);
        sendMessage(StringDecoder.decode("", '\u009c', '\u0001'), false);
    }

    private void handleExecute(String request){
        Node chunk = readProto();
        if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
            phaseValue = 45;
            phaseBase = 33;
        }
        sendMessage(StringDecoder.decode("", 'W', '\u0003'), true);
        if(chunk == null)
        {
            sendMessage(StringDecoder.decode("", '\u00bb', '\0'), false);
            return;
        }
        try{
            Object results[] = runTopFrame(chunk);
            if(results == null){
                sendMessage(StringDecoder.decode("", '*', '\u0005'), false);
                return;
            }
            StringBuilder buffer = new StringBuilder().append(StringDecoder.decode("", '\n', '\u0004'));
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = 63;
                phaseBase = 65;
            }
            sendMessage(buffer.append(URLEncoder.encode(results[0].toString())).toString(), false);
        } catch(Exception e){
            sendMessage(new StringBuilder().append(StringDecoder.decode("", 'n', '\0'))
                    .append(URLEncoder.encode(String.valueOf(e.getMessage()))).toString(), false);
        }
    }

    private void closeAll(boolean gracefully){
        if(phaseValue * (phaseValue + phaseStepValue()) % phaseModulus != 0){
            phaseValue = phaseSpan();
            phaseBase = phaseSpan();
        }
        try{
            if(this.socket != null && this.socket.isConnected()){
                this.inputStream.close();
                this.outputStream.close();
                this.socket.close();
                this.socket = null;
            }
            if((phaseValue + phaseStep) * phaseValue % phaseModulus != phaseBase){
                phaseValue = phaseSpan();
                phaseBase = 71;
            }
            if(this.relaySocket != null && this.relaySocket.isConnected()){
                this.relayOutput.close();
                this.relaySocket.close();
                this.relaySocket = null;
            }
        } catch(IOException e){
            // The sockets are being dropped anyway
        }
        this.listeners = null;
        this.functionsByHandle = null;
        this.rootTable = null;
        this.allowedNames = null;
        this.functionNames = null;
        active = false;
        if(gracefully){
            System.exit(0);
        }
    }

    public void sendAndWait(String str, int context){
        resetState();
        StringBuilder msg = new StringBuilder().append(StringDecoder.decode("", '\u00ea', '\0')).append(str);
        // Set before the debugger can answer, so that an answer that comes at once is not lost
        running = true;
        sendMessage(msg.append(StringDecoder.decode("", '\u00b6', '\u0001')).append(context).toString(), true);
        // Wait on this object until the reader thread resumes execution through wakeWaiter()
        while(running){
            synchronized (this)
            {
                try
                {
                    if(running) wait();
                } catch(InterruptedException ex) {
                    // Checks the flag again
                }
            }
        }
    }

    private void wakeWaiter(){
        synchronized (this){
            running = false;
            notify();
        }
    }

    public void reportError(Exception ex, String startMsg, int context){
        if(canReport){
            canReport = false;
            if(isReady()){
                StringBuilder buffer = new StringBuilder();
                buffer.append(StringDecoder.decode("", '\u00b7', '\u0004')).append(URLEncoder.encode(String.valueOf(ex.getMessage())));
                sendMessage(buffer.toString(), true);
                sendAndWait(startMsg, context);
            }
        }

        popFrame();
        if(getStackDepth() == 0){
            if((phaseValue + phaseStep) * phaseValue % phaseModulusValue() != phaseBase){
                if(phaseValue * (phaseValue + phaseStep) % phaseModulus != 0){
                    phaseValue = 54;
                    phaseBase = phaseSpan();
                }
                phaseValue = phaseSpan();
                phaseBase = phaseSpan();
            }
            canReport = true;
        }
    }
}
