/*
 * Runs one background thread that sends queued messages to the game server over HTTP POST and
 * applies the replies to the shared ImageCache and SettingsStore. queueMessage and queueMessages
 * add to a static queue and wake the thread. run takes the head, XOR-encrypts it with the current
 * key and passes it to sendRequest. sendRequest retries I/O failures and gives the body to
 * processResponse, which decrypts, decompresses and handles each reply by command, then reports
 * one result command to ScreenCanvas. A reply may start a key change, which sends a follow-up
 * request from inside processResponse. shutdown and cancelRequest stop the thread, and getInstance
 * starts a fresh one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class ServerClient implements Runnable {

    private static ServerClient instance = null;
    /**
     * Shared by every instance. Each attempt closes it before opening a new connection, and
     * shutdown closes it to end a blocked request.
     */
    private static HttpConnection connection = null;
    /**
     * Once set, this instance's thread stops sending and exits. getInstance then builds a new
     * instance instead of reusing this one.
     */
    private boolean stopped = false;
    /**
     * Number of tries per request, but only failures that are IOException get another try.
     */
    private int retryCount = 2;
    /**
     * Holds either single KeyValueMessage objects or Vectors of them. Being static, it outlives an
     * instance, so getInstance empties it before starting a new thread.
     */
    private static final Vector queue = new Vector();
    /**
     * Sent as the sid query parameter. It stays "0" until a SetSessionId reply arrives, and
     * shutdown resets it.
     */
    private static String sessionId = "0";
    /**
     * Sent as the pid query parameter. It goes up after each body is written, restarts at 0 on a
     * new session, and goes down when a request finally fails or is cancelled.
     */
    private static int requestId = 0;
    /**
     * Starts as XorCipher.key. The key exchange in processResponse replaces it, and shutdown
     * restores it.
     */
    private static byte[] cipherKey = XorCipher.key;
    private static boolean showNotifications = false;
    /**
     * While true, a failed request adds no error text to list "18", and a successful one sends no
     * cmdOk. Most outcomes clear it afterwards.
     */
    private boolean reconnecting = false;
    private boolean loginPending = false;
    private static boolean requestInProgress = false;
    /**
     * Stays -1 until a SetSessionId reply or an Error with code 22 supplies a round. It is
     * compared with the stored round after each response.
     */
    private int roundId = -1;

    private ServerClient() {
        // The flag is static, so a new instance clears whatever an abandoned thread left set.
        requestInProgress = false;
    }

    /**
     * notify needs this object's monitor, which is the same one run waits on, so the waiting
     * thread wakes up.
     */
    public synchronized void queueMessage(KeyValueMessage msg) {
        queue.addElement(msg);
        notify();
    }

    /**
     * The whole Vector becomes one queue element, so all its messages are encoded and sent in a
     * single request.
     */
    public synchronized void queueMessages(Vector messages) {
        queue.addElement(messages);
        notify();
    }

    public void run() {
        while (!stopped) {
            if (queue.isEmpty() && ! stopped) {
                try {
                    synchronized (this) {
                        // wait only while nothing came since the check above: a message queued since has notified already
                        if (queue.isEmpty() && ! stopped) {
                            wait();
                        }
                    }
                } catch (InterruptedException ignore) {  }
            } else if ( stopped ) {
                // Ends the thread when it is stopped but messages are still queued. An empty queue
                // ends it through the loop condition instead.
                return;
            }
            // Checked again because the wait can end through getInstance's notify on a stopped
            // instance, with nothing queued.
            if (!queue.isEmpty()) {
                try {
                    // The head is read but not removed until the send finishes. If getInstance
                    // empties the queue in the meantime, the index exception is caught and
                    // ignored.
                    Object first = queue.elementAt(0);
                    if ( first instanceof KeyValueMessage ) {
                        sendRequest( XorCipher.xorBytes( ((KeyValueMessage)first).toBytes(), cipherKey ) );
                    } else {
                        sendRequest( XorCipher.xorBytes( KeyValueMessage.encodeAll( (Vector) first ), cipherKey ) );
                    }
                    // A stopped instance leaves the message in place. It does not resend it,
                    // because the thread exits.
                    if ( !stopped )
                        queue.removeElementAt(0);
                } catch (ArrayIndexOutOfBoundsException ignore) { }
            }
        }
    }

    /**
     * Each pass opens a new connection, sends the body and reads the reply into a buffer. A
     * success sets attempts to 0. An IOException uses up one attempt, and any other Throwable ends
     * the loop at once. After the last failure, pid is rolled back and cmdError is dispatched.
     * processResponse turns every error into an IOException, so a reply that cannot be decoded is
     * also retried.
     */
    private void sendRequest(byte[] message) {
        DataInputStream dis = null;
        DataOutputStream os = null;
        int attempts = retryCount;
        // Error text recorded on final failure. It becomes "dl" when the body length does not
        // match the announced length.
        String currentError = "EC";
        while( attempts > 0 && ! stopped )
        {
            try {
                if (connection != null) {
                    connection.close();
                }
                connection = (HttpConnection) Connector.open( "http://j2me.gameserver.example/spring-ti-server/TIServlet?sid=" + sessionId + "&pid=" + requestId );

                requestInProgress = true;
                connection.setRequestMethod(HttpConnection.POST);
                // The body length goes in a custom header, and the reply must carry the same
                // header with its own length.
                connection.setRequestProperty("check-length", String.valueOf(message.length) );
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("Accept", "application/java-archive");
                os = connection.openDataOutputStream();
                os.write( message );
                // Cleared once the body is written, so finally does not close this stream.
                os = null;
                // Raised before the reply is read, so a retry after a failed read goes out with
                // the next pid.
                requestId++;
                if ( stopped )
                    return;
                dis = connection.openDataInputStream();
                int bufferPosition = 0;
                String clenValue = connection.getHeaderField("check-length");
                // A missing header makes parseInt throw a NumberFormatException. That is not an
                // IOException, so there is no retry.
                int responseLength = Integer.parseInt( clenValue );
                if ( responseLength <= 0 ) {
                    throw new Exception();
                }
                if ( stopped ) {
                    return;
                }
                int dataChar;
                byte[] buffer = new byte[responseLength];
                byte[] oldBuffer;
                // Reads one byte at a time until the end of the stream, storing the bytes in the
                // buffer sized to the announced length.
                while ((dataChar = dis.read()) != -1) {
                    if ( stopped ) {
                        if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
                        return;
                    }
                    if (bufferPosition < responseLength) {
                        buffer[ bufferPosition++ ] = (byte) dataChar;
                        continue;
                    }
                    // more data than announced: double the buffer
                    oldBuffer = buffer;
                    // If 100 bytes are announced and a 101st arrives, the buffer grows to 200 and
                    // responseLength becomes 200.
                    responseLength <<= 1;
                    buffer = new byte[responseLength];
                    System.arraycopy(oldBuffer, 0, buffer, 0, bufferPosition);
                    buffer[ bufferPosition++] = (byte) dataChar;
                }
                if ( stopped ) {
                    if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
                    return;
                }
                oldBuffer = buffer;
                // Trims the buffer to the bytes actually read.
                buffer = new byte[bufferPosition];
                System.arraycopy( oldBuffer, 0, buffer, 0, bufferPosition );
                oldBuffer = null;
                if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
                // Only an exact match passes. 80 bytes read against 100 announced fails, and so
                // does 101 read against the doubled 200.
                if ( buffer.length != responseLength ) {
                    currentError = "dl";
                    throw new Exception();
                }
                if ( stopped ) {
                    buffer = null;
                    if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
                    return;
                }
                dis.close();
                dis = null;
                // This may send a further request of its own during a key exchange, before this
                // call returns.
                processResponse(buffer);
                attempts = 0;

            } catch (Throwable e) {
                // Only I/O errors use up one attempt, and everything else stops retrying.
                if ( e instanceof IOException ) {
                    attempts--;
                } else {
                    attempts = 0;
                }
                if ( attempts <= 0 ) {
                    // Takes back the pid increment of the request that never succeeded.
                    requestId--;
                    if ( !reconnecting ) {
                        ((Vector)ImageCache.getInstance().getImage("18")).addElement( currentError );
                        ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdError );
                    } else {
                        reconnecting = false;
                        ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdError );
                    }
                }
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } catch (IOException ignore) { }
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ignore) { }
                requestInProgress = false;
            }
        }
    }

    /**
     * Decrypts the body with the current key and decompresses it. If that fails, it undoes the
     * decryption and tries the default key. The replies are handled in the order they arrive while
     * the canvas is paused. Afterwards either a key-exchange request is sent or one result command
     * is dispatched. Any Throwable resumes the canvas and is turned into an IOException for
     * sendRequest.
     */
    private void processResponse(byte[] body) throws Exception {
        try {
            ImageCache cache = ImageCache.getInstance();
            SettingsStore settings = SettingsStore.getInstance();

            byte[] res = XorCipher.xorRestore( body, cipherKey );
            byte[] temp = null;
            try {
                temp = Compression.decode(res);
            } catch (Throwable ignore) {
                // fall back to the default key
                res = XorCipher.xorRestore( XorCipher.xorBytes( res, cipherKey ), XorCipher.key );
                temp = Compression.decode(res);
            }
            res = temp;
            temp = null;
            Vector messages = KeyValueMessage.parse(res);
            res = null;
            if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
            KeyValueMessage message = null;
            byte[] token = null;
            byte[] replyBuffer = null;
            int length = 0;
            // The first error message ends the loop and selects cmdError, unless busy or a change
            // of round takes priority.
            String error = null;
            boolean busy = false;

            // Pauses the canvas while the cache changes. Each exit path calls pauseOrResume(false)
            // again.
            ScreenCanvas.getInstance().pauseOrResume( true );
            while ( !messages.isEmpty() ) {
                if ( stopped ) {
                    ScreenCanvas.getInstance().pauseOrResume( false );
                    return;
                }
                message = (KeyValueMessage) messages.elementAt(0);
                messages.removeElementAt(0);
                String command = message.getCommand();

                if ( "InstallationRegistered".equals(command) ) {
                    settings.setInstId( message.getString("instID") );
                } else if ( "PasswordChanged".equals(command) ) {
                    // Saves the pending password from cache key "16", but only when saving
                    // passwords is turned on.
                    if ( SettingsStore.getInstance().isSavePassword() ) {
                        SettingsStore.getInstance().setPassword( (String) ImageCache.getInstance().getImage("16") );
                    }
                } else if ( "AccountRegResult".equals(command) ) {
                    // A nonzero result stores three login names under "19" and navigates away.
                    // Returning here skips the remaining replies and the result command.
                    if ( message.getInt("registered") != 0) {
                        cache.putImage( "19", new String[] {
                            message.getString("loginName1"),
                            message.getString("loginName2"),
                            message.getString("loginName3") } );
                        ScreenCanvas.getInstance().pauseOrResume( false );
                        Navigator.navigate( 19 );
                        return;
                    } else {
                        if ( message.hasKey("loginName") ) {
                            settings.setLoginName( message.getString("loginName") );
                        }
                    }
                } else if ( "UserData".equals(command) ) {
                    // A reply with gender rebuilds the Walker and keeps its previous direction, or
                    // 1 if there was none. A reply without gender only updates stamina and needs a
                    // Walker already cached.
                    if ( message.hasKey("gender") ) {
                        Walker w = (Walker) cache.getImage("5");
                        cache.putImage( "5", new Walker( message.getInt("stamina"), message.getInt("recoverySpeed"), message.getInt("maxStamina"),
                                            message.getInt("x"), message.getInt("y"), w != null ? w.getDirection() : 1, message.getInt("currentExp"),
                                            message.getInt("currentLevel"), message.getInt("nextLevelExp"), message.getInt("currentLevelExp"),
                                            (byte) message.getInt("gender"), message.getInt("openChestChance"), message.getInt("basicStaminaUnit") ));
                    } else {
                        ((Walker) cache.getImage("5")).setCurrent(message.getInt("stamina"));
                    }
                } else if ( "MainMap".equals(command) ) {
                    byte[] data = message.getBytes("data");
                    // The map picture is decoded from the reply's bytes.
                    cache.putImage( "2", new MapScreen(Image.createImage(data, 0, data.length), message.getInt("width"),
                            message.getInt("height"), message.getBytes("passability")) );
                } else if ( "LocationMat".equals(command) ) {
                    cache.putImage( "3", new Board(message.getInt("locationNumber"), message.getInt("wleft"), message.getInt("wtop"),
                            message.getInt("wright"), message.getInt("wbottom"), message.getInt("width"),
                            message.getInt("height"), message.getBytes("data")) );
                } else if ( "LocationObjects".equals(command) ) {
                    PlayScreen.resetRefresh();
                    byte[] data, current;
                    length = message.getInt("width");
                    // Type 0 sends the whole tile array. Otherwise the data holds (row, column,
                    // value) triples: with width 20, the triple (2, 5, 7) sets index 45 to 7.
                    if ( message.getInt("type") == 0 ) {
                        data = message.getBytes("data");
                    } else {
                        // apply (row, column, value) triples to the current tiles
                        data = ((TileMap) cache.getImage("4")).getTiles();
                        current = message.getBytes("data");
                        for (int i = 0; i < current.length; i += 3) {
                            data[ current[i] * length + current[i+1] ] = current[i+2];
                        }
                    }
                    cache.putImage( "4", new TileMap( length, data, message.getInt("users") ) );
                } else if ( "ChatMessage".equals(command) ) {
                    ImageCache.logMessage( message.getString("author"), message.getString("text"), message.getInt("private") == 1 );
                } else if ( "SystemMessage".equals(command) ) {
                    int type = message.getInt("type");
                    String text = message.getString("text");
                    // Type 3 text replaces the single value under "12". Any other type is added to
                    // list "13" as a ResultInfo.
                    if ( type == 3 ) {
                        cache.putImage( "12", text );
                    } else {
                        ((Vector)cache.getImage("13")).addElement( new ResultInfo( type, text ) );
                    }
                } else if ( "Quest".equals(command) ) {
                    Gift g = new Gift( message.getInt("id"), message.getString("text"), message.getStrings("answers") );
                    // The quest is kept as the current one under "35" and also added to list "13".
                    cache.putImage( "35", g );
                    ((Vector)ImageCache.getInstance().getImage("13")).addElement( g );
                } else if ( "VersionUpdate".equals(command) ) {
                    ((Vector)cache.getImage("13")).addElement( new ResultInfo( 5, message.getString("message") ) );
                } else if ( "CellUpdate".equals(command) ) {
                    TileMap map = (TileMap) cache.getImage("4");
                    Board board = (Board) cache.getImage("3");
                    // The cell is given relative to the board's origin: x 3 with a board x of 10
                    // updates column 13.
                    map.setTile( message.getInt("x") + board.getX(), message.getInt("y") + board.getY(), message.getInt("sprite") );
                } else if ( "UserPrize".equals(command) ) {
                    byte embodiment = (byte) message.getInt("type");
                    String description = message.getString("description");
                    PrizeItem prize = new PrizeItem( message.getInt("id"), embodiment, description, message.getString("message"), message.getString("title"), message.getString("url") );
                    // Only prizes that have a description and are consumable are stored in list
                    // "6".
                    if (description != null)
                    {
                        if ( prize.isConsumable() ) {
                            boolean done = false;
                            Vector items = (Vector)ImageCache.getInstance().getImage("6");
                            // List "6" is kept ordered by type, lowest first, and by id, highest
                            // first, within each type. Example with types 1, 1, 3 and ids 9, 4, 2:
                            // a type-1 prize with id 6 goes in before id 4. A type-2 prize goes in
                            // before the type-3 item.
                            for (int i = 0; i < items.size(); i++)
                            {
                                byte one = ((PrizeItem)items.elementAt(i)).getType();
                                if ( one == embodiment )
                                {
                                    for ( int j = i; j < items.size(); j++ ) {
                                        PrizeItem two = ((PrizeItem)items.elementAt(j));
                                        if ( two.getId() < prize.getId() ) {
                                            items.insertElementAt( prize, j );
                                            done = true;
                                            break;
                                        }
                                        if ( two.getType() != embodiment ) {
                                            items.insertElementAt( prize, j );
                                            done = true;
                                            break;
                                        }
                                    }
                                    // Stops after the first item of the same type, whether or not
                                    // the prize was placed. If the inner loop reached the end,
                                    // done is still false and the prize is appended.
                                    break;
                                }
                                if ( one > embodiment ) {
                                    items.insertElementAt( prize, i );
                                    done = true;
                                    break;
                                }
                            }
                            if (!done) items.addElement( prize );
                        }
                    }
                    // With notifications on, any prize whose type is not -1 is added to list "13",
                    // and types -1 and -2 set the flag under "25".
                    if ( showNotifications )
                    {
                        if ( embodiment != -1 ) {
                            ((Vector)ImageCache.getInstance().getImage("13")).addElement( prize );
                        }
                        if ( embodiment == -1 || embodiment == -2 ) {
                            ImageCache.getInstance().putImage( "25", new Integer(1) );
                        }
                    }
                } else if ( "UserHint".equals(command) ) {
                    // Each hint is always added to list "7", and also to list "13" when
                    // notifications are on.
                    SaveSlot slot = new SaveSlot( message.getInt("locationNumber"), message.getInt("x"), message.getInt("y"),
                            message.getString("description"), message.getString("message"), message.getString("title") );
                    ((Vector)ImageCache.getInstance().getImage("7")).addElement( slot );
                    if ( showNotifications ) {
                        ((Vector)cache.getImage("13")).addElement( slot );
                    }
                } else if ( "Expired".equals(command) ) {
                    ImageCache.getInstance().putImage( "20", new Integer(1) );
                    ImageCache.getInstance().putImage( "21", message.getString("url") );
                    // Leaves the loop and drops the remaining replies, but the result command is
                    // still dispatched below.
                    break;
                } else if ( "Error".equals(command) ) {
                    int code = message.getInt("errorCode");
                    // Codes from 1000 to 2000 carry text to show and clear reconnecting so that
                    // text is recorded. Other codes are recorded as their number.
                    if ( code >= 1000 && code <= 2000 ) {
                        error = message.getString("errorDescription");
                        reconnecting = false;
                    } else {
                        error = String.valueOf(code);
                    }
                    if ( code == 22 && message.hasKey("roundID") ) {
                        roundId = message.getInt("roundID");
                    }
                } else if ( "SetSessionId".equals(command) ) {
                    // A new session restarts pid at 0. The stored round is set only if it was
                    // still 0.
                    sessionId = message.getString("sessionID");
                    requestId = 0;
                    roundId = message.getInt("roundID");
                    if ( SettingsStore.getInstance().getRoundId() == 0 ) {
                        SettingsStore.getInstance().setRoundId( roundId );
                    }
                } else if ( "ServerIsBusy".equals(command) ) {
                    ImageCache.getInstance().putImage( "26", new Integer( message.getInt("type") ) );
                    // Makes cmdBusy the result command, ahead of every other outcome.
                    busy = true;
                } else if ( "UsersInLocation".equals(command) ) {
                    String[] names = message.getStrings("names");
                    // The first entry is the localized "n0" text, so two names give an array of
                    // three.
                    String[] userNames = new String[names.length + 1];
                    userNames[0] = Localizer.getInstance().get( "n0" );
                    System.arraycopy(names, 0, userNames, 1, names.length);
                    cache.putImage( "29", userNames );
                    cache.putImage( "30", message.getBytes("x") );
                    cache.putImage( "31", message.getBytes("y") );
                }
                // A message of any command can produce reply data. The last one wins, and a new
                // token is made to start the key exchange after the loop.
                byte[] reply = ListScreen.decodeKeyed( command, message );
                if (reply != null) {
                    replyBuffer = reply;
                    token = XorCipher.newToken();
                }
                if ( !ScreenCanvas.isNotSamsung() ) { System.gc(); }
                // Checked only after the message is handled, so decodeKeyed has still run for the
                // error message.
                if (error != null) {
                    break;
                }
            } // while end

            boolean sent = false;

            // The new key is built from the reply data and the token before the send, so the reply
            // to this request is decrypted with the new key. This call then sends no result
            // command, because the nested processResponse sends its own.
            if (replyBuffer != null && token != null && ! stopped) {
                // switch to the new key and send the token encrypted with the old one
                byte[] oldKey = cipherKey;
                cipherKey = XorCipher.checksum(replyBuffer, token);
                sent = true;
                sendRequest( XorCipher.xorBytes(ListScreen.encodeKeyed(token), oldKey) );
            }

            // Outcomes are checked in order: busy, then a change of round, then an error, then
            // plain success.
            if ( ! sent ) {
                if ( !stopped ) {
                    ScreenCanvas.getInstance().pauseOrResume( false );
                    if ( busy ) {
                        ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdBusy );
                    } else if ( roundId != -1 && SettingsStore.getInstance().getRoundId() != roundId ) {
                        SettingsStore.getInstance().setRoundId( roundId );
                        if ( loginPending ) {
                            ((Vector)ImageCache.getInstance().getImage("13")).addElement( new ResultInfo( 100, Localizer.getInstance().get( "ir" ) ) );
                            ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdOk );
                        } else {
                            ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdRound );
                        }
                    } else if (error != null) {
                        if (! reconnecting) {
                            ((Vector)ImageCache.getInstance().getImage("18")).addElement( error );
                        }
                        ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdError );
                        reconnecting = false;
                    } else if ( ! reconnecting ) {
                        ScreenCanvas.getInstance().dispatchCommand( ScreenCanvas.cmdOk );
                    } else {
                        reconnecting = false;
                    }
                }
                // Resumes the canvas whether or not this instance was stopped.
                ScreenCanvas.getInstance().pauseOrResume( false );
            }
        } catch (Throwable ignore) {
            ScreenCanvas.getInstance().pauseOrResume( false );
            // Any failure, including a wrong type found in the cache, reaches sendRequest as an
            // IOException, so it counts as a retryable attempt.
            throw new IOException();
        }
    }

    /**
     * Stops the current thread and resets the connection, key and session for the next instance.
     * It does not wake a waiting thread; getInstance does that.
     */
    public static void shutdown() {
        if ( instance == null ) {
            return;
        }
        instance.stopped = true;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignore) { }
        connection = null;
        cipherKey = XorCipher.key;
        sessionId = "0";
    }

    /**
     * Stops this instance and takes back the pid used by the request in progress.
     */
    public void cancelRequest() {
        stopped = true;
        requestId--;
    }

    /**
     * If the instance is stopped, this wakes its thread so it sees the flag and exits, yields so
     * it can do so, empties the queue and starts a new instance on its own thread.
     */
    public static ServerClient getInstance() {
        if ( instance == null || instance.stopped ) {
            if ( instance != null && instance.stopped ) {
                synchronized ( instance ) {
                    instance.notify();
                }
                Thread.yield();
            }
            queue.removeAllElements();
            instance = new ServerClient();
            new Thread(instance).start();
        }
        return instance;
    }

    public static void setShowNotifications( boolean showNotifications ) {
        // Controls whether prizes and hints are also added to list "13" for display.
        ServerClient.showNotifications = showNotifications;
    }

    public static boolean isShowNotifications() {
        return showNotifications;
    }

    /**
     * The password comes from settings when saving is on, and from cache key "16" otherwise.
     * Resurrect adds a "resurrect" key with a null value.
     */
    public void sendLogin( boolean resurrect ) {
        KeyValueMessage login = new KeyValueMessage("Login");
        login.putString("loginName", SettingsStore.getInstance().getLoginName());
        if ( SettingsStore.getInstance().isSavePassword() ) {
            login.putString("password", SettingsStore.getInstance().getPassword());
        } else {
            login.putString("password", (String) ImageCache.getInstance().getImage("16"));
        }
        login.putString("instID", SettingsStore.getInstance().getInstId());
        if ( resurrect ) {
            login.putString("resurrect", (String) null);
        }
        queueMessage(login);
    }

    public void setReconnecting( boolean reconnecting ) {
        this.reconnecting = reconnecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setLoginPending( boolean loginPending ) {
        // When set, a change of round is reported with cmdOk and a message instead of cmdRound.
        this.loginPending = loginPending;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public static boolean isRequestInProgress() {
        // True from the opening of a connection until that attempt's finally block runs.
        return requestInProgress;
    }

}
