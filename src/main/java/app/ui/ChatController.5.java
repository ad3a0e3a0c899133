package app.ui;

import ui.core.Channel;
import ui.core.ChatSession;
import ui.core.Contact;
import ui.core.Message;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public final class ChatController implements CommandListener, ItemStateListener
{
    private Core core;
    private int limit = 10;
    private Entry[] entries;
    private boolean busy = false;
    private String enteredText;
    private boolean ignoreRequested = false;
    private PopupMenu currentMenu;
    private Displayable currentScreen = null;
    private Vector pendingItems = null;
    private boolean editing = false;
    public static int lastIndex = -1;
    private boolean firstRun = true;
    private int pendingIndex = -1;
    private String[][] cannedItems;
    private boolean loaded = false;
    private boolean paused = false;
    private boolean closing = false;
    private boolean active = true;
    private boolean editedItem;
    private RecordStore2 settings;
    private int l_edit_mode = 0;
    public static String statusText = null;
    private int charlen;
    private Selector selector;
    private int old_settings;
    private int selected_canned;
    private boolean copyToOther;
    private int errorCode = 0;
    public Channel channel = null;
    private byte[] statusOrder = {1, 4, 6, 7, 8, 9, 2};
    private int action;
    private int returnAction;
    public MainCanvas canvas;
    private ListView listView;
    private ListView altListView;
    private ChatList chatList;
    private ChatList altChatList;
    private byte cannedItem;
    private Contact[] foundContacts = null;
    private int contactIndex;
    private String alertText;
    private String alertTitle;
    private String errorTitle;
    private CannedStore cannedStore;
    protected ChatSession session2;
    private int activeContact = -1;
    private Vector[] answerVectors;
    private Vector[] historyLists;
    private boolean[] dirtyFlags;
    private String[] lastTexts;
    private Vector[] lastLines;
    private int[] unreadCounts;
    private Vector queue;
    private Message[] contacts2;
    private byte[] contactFlags;
    private int[] slotTimes;
    private Vector tokens;
    private String pendingText;
    protected String brandName = "";
    protected String brandUrl = "";
    protected int brandFlag = 0;
    protected int brandIndex = 0;
    protected byte choice = 0;
    protected byte altMode = 1;
    protected boolean modified = false;
    private boolean firstPrompt = true;
    private boolean switched;
    private boolean cr_clear = false;
    private String lastAccount;
    private String cannedLogName = "CannedMessagesLog";
    private String timeoutLogName = "TimeOutLog";

  public final void commandAction( Command cmd, Displayable d ) {
    if( canvas != null )
      canvas.touch();

    currentScreen = null;

    // Dismiss menu anyway
    if( currentMenu != null )
      currentMenu.dismiss( null );

    if ( cmd == canvas.okCommand ) {
      switch( action ) {
        case 8: {
          String tempStrg;
          if ( ( tempStrg = canvas.inputField.getString() ) != null && tempStrg.length() > 0 ) {
            session2.addEntry( tempStrg );
            handleCommand( 8, (Object) null );
            AppHost.getDisplay().setCurrent( canvas );
            errorCode = 5;
            showErrorDialog( 29, 190, 600, (byte) 2 );
            return;
          }
          handleCommand( 8, (Object) null );
          AppHost.getDisplay().setCurrent( canvas );
          canvas.repaint();
          canvas.serviceRepaints();
          return;
        }
        case 14:
        case 31: {
          String snd = canvas.inputField.getString();
          String poc = canvas.secondaryInput.getString();

          if( !isValidEmail( snd ) ) {
            errorTitle = LangResources.uiLabels[ 25 ];
            alertText  = LangResources.uiLabels[ 86 ];
            alertTitle = snd;

            handleCommand( 22, (Object) null );

            return;
          }
          if ( !isValidUsername( poc ) ) {
            errorTitle = LangResources.uiLabels[ 25 ];
            alertText  = LangResources.uiLabels[ 80 ];
            alertTitle = "";

            handleCommand( 22, (Object) null );

            return;
          }

          ChatController ci = RecordStore2.slots[ old_settings ];
          ci.brandName = snd;
          ci.brandUrl = poc;
          ci.brandFlag = canvas.optionGroup.isSelected( 0 ) ? 1 : 0;
          if( old_settings == 1 ) {
            ci.brandIndex = canvas.optionGroupB.isSelected( 0 ) ? 1 : 0;
          } else {
            ci.brandIndex = 0;
          }
          handleCommand( 31, (Object) null );
          return;
        }
        case 15: {
          String suffix = "";
          Object item = null;

          switch( l_edit_mode ) {
            case 0: {
              String selected;
              if( ( selected = canvas.optionGroup.getString( canvas.optionGroup.getSelectedIndex() ) ).startsWith( "@" ) ) {
                l_edit_mode = 1;
              } else {
                l_edit_mode = 2;
              }

              processAction( AppHost.combineCode( '\b', (byte) 1 ), 0 );
              break;
            }
            case 1:
            case 2: {
              String edit_string = new StringBuffer().append( canvas.inputField.getString() )
                            .append( suffix ).toString();

              if( isValidEmail( edit_string ) ) {
                String cannedLabel = cannedStore.onScreenEvent( cannedItem );
                cannedStore.matchesPair( edit_string, cannedLabel );
                break;
              }
              l_edit_mode = 3;
              processAction( AppHost.combineCode( '\b', (byte) 1 ), 0 );
              break;
            }
            default:
              break;
          }

          AppHost.getDisplay().setCurrent( canvas );
          break;
        }
        case 18: {
          String name = foundContacts[ contactIndex ].getName();
          errorCode = 4;
          showErrorDialog( 32, 190, 600, (byte) 2 );
          if( canvas.optionGroup.isSelected( 0 ) ) {
            ignoreRequested = true;
            session2.setIgnored( name, true );
          }
          cannedStore.remove( name );
          return;
        }
        case 19:
          enteredText = canvas.inputField.getString();
          if( session2.getState() != 4 ) {
            handleCommand( 19, (Object) null );
          } else {
            alertText  = "";
            alertTitle = LangResources.errorMessages[ 10 ];
            handleCommand( 22, (Object) null );
          }
          AppHost.getDisplay().setCurrent( canvas );
          return;
        case 20: {
          // Line breaks are stored as the "!%" sequence
          StringBuffer buffer = new StringBuffer( canvas.inputField.getString() );
          for( int i = 0; i < buffer.length(); i++ ) {
            if( buffer.charAt( i ) == '\n' ) {
              buffer.setCharAt( i, '%' );
              buffer.insert( i, '!' );
              i++;
            }
          }
          tokenize( buffer.toString() );
          chatList.load( pendingText, tokens, pendingText.length() );
          lastTexts[ activeContact ] = chatList.getText();
          lastLines[ activeContact ] = chatList.getLines();
          pendingText = "";
          if( canvas.isHistoryMode() ) {
            canvas.topOffset = 32768;
            canvas.bottomOffset = 32768;
            if( canvas.lineOffsets != null ) {
              for( int i = 0; i < 30; i++ ) {
                canvas.lineOffsets[ i ] = 32768;
              }
            }
            canvas.clearKeys();
            canvas.addKey( '\u00ec', (byte) 1 );
            canvas.addKey( '\u00ed', (byte) 4 );
          } else if( chatList.getText() != null && chatList.getText().length() != 0 ) {
            canvas.addKey( '\u000f', (byte) 4 );
          }
          AppHost.getDisplay().setCurrent( canvas );
          return;
        }
        case 32:
        case 35: {
          String account = canvas.inputField.getString();
          String password = canvas.secondaryInput.getString();

          if( !isValidEmail( account ) ) {
            errorTitle = LangResources.uiLabels[ 25 ];
            alertText  = LangResources.uiLabels[ 86 ];
            alertTitle = account;

            handleCommand( 22, (Object) null );

            return;
          }
          if( !isValidUsername( password ) ) {
            errorTitle = LangResources.uiLabels[ 25 ];
            alertText  = LangResources.uiLabels[ 80 ];
            alertTitle = "";

            handleCommand( 22, (Object) null );

            return;
          }

          byte flag = (byte) ( canvas.optionGroup.isSelected( 0 ) ? 1 : 0 );
          byte index = (byte) ( old_settings == 0 && canvas.optionGroupB.isSelected( 0 ) ? 1 : 0 );
          int pos = 0;
          settings.writeEntry( (byte) 1, selected_canned, flag, account, password, index, altMode, choice );
          if( copyToOther ) {
            int other = 0 == old_settings ? 1 : 0;
            RecordStore2.slots[ other ].brandName = account;
            RecordStore2.slots[ other ].brandUrl = password;
            RecordStore2.slots[ other ].brandFlag = flag;
            RecordStore2.slots[ other ].brandIndex = index;
            RecordStore2.slots[ other ].modified = true;
            handleCommand( 31, (Object) null );
            return;
          }
          if( action == 32 ) {
            handleCommand( 32, (Object) null );
            return;
          }
          handleCommand( 35, (Object) null );
          return;
        }
        default:
          break;
      }
      return;
    } else if ( cmd == canvas.cancelCommand ) {

      switch( action ) {
        case 8:
          handleCommand( action, (Object) canvas.getTitle() );
        break;
        case 18:
          action = 15;
          handleCommand( action, (Object) null );
        break;
        default:
        break;
      }

      AppHost.getDisplay().setCurrent( canvas );

      return;

    } else if ( cmd == canvas.backCommand ) {

      AppHost.getDisplay().setCurrent( canvas );

      return;

    } else if ( cmd == canvas.submitCommand ) {
      int pos = canvas.optionGroup.getSelectedIndex();
      String name = (pos == 2 ? "" : canvas.optionGroup.getString( pos ));

      int act;
      if( session2.getState() != 4 && session2.getState() != 0 && session2.getState() != 1 ) {
        act = 2;
      } else {
        act = 1;
      }
      showForm( act, name );

      return;

    } else if ( cmd == canvas.selectCommand ) {
      String eRegistrationAccount = new StringBuffer().append( canvas.inputField.getString().trim() )
                    .append( canvas.formTitle.trim() ).toString();

      int pos = 0;
      boolean Emailing = false;

      String CR = canvas.secondaryInput.getString();

      if( eRegistrationAccount != null && eRegistrationAccount.length() != 0 ) {
        for( int i = 0; i < RecordStore2.count; i++ ) {
          if( eRegistrationAccount.equals( cannedItems[ i ][ 0 ] ) ) {
            pos = i + 1; // Such canned already exists
            Emailing = true;
          }
        }

        if( !Emailing ) {
          pos = selector.getPosition() + 1;
          cannedItems[ selector.getPosition() ][ 4 ] = "1";
        }
      }

      boolean update = true;
      String message = "";

      if( !isValidEmail( eRegistrationAccount ) ) { // if registration email is not valid
        message = new StringBuffer().append( LangResources.uiLabels[ 86 ] )
                                    .append( eRegistrationAccount ).toString();
        update  = false;
      } else if( !isValidUsername( CR ) ) { // if username is not valid
        message = LangResources.uiLabels[ 80 ];
        update  = false;
      }

      if( update ) {
        if( RecordStore2.selectedAnswer != ( canvas.optionGroupC.isSelected( 0 ) ? pos : 0 ) ) { // update options only if changed
          RecordStore2.selectedAnswer = ( canvas.optionGroupC.isSelected( 0 ) ? pos : ( pos == RecordStore2.selectedAnswer ) ? 0 : RecordStore2.selectedAnswer );
          settings.writeSettings(
                             (byte) RecordStore2.fontSize,
                             (byte) RecordStore2.colorScheme,
                             (byte) RecordStore2.soundOn,
                             (byte) RecordStore2.vibrate,
                             (byte) RecordStore2.notify,
                             (byte) RecordStore2.selectedAnswer,
                             (byte) RecordStore2.alertMode,
                             (byte) RecordStore2.encoding,
                             (byte) RecordStore2.timeoutMode,
                             AppHost.isOldVersion() ? (int) (byte) RecordStore2.timeoutValue :
                                                              RecordStore2.timeoutValue
            );
        }

      } else { // found incorrect data
        currentMenu.show( (byte) 10, 111,
          LangResources.uiLabels[ 25 ], message, -1, AppHost.combineCode( '\u0404', (byte) 4 ), null );
        currentScreen = canvas.form;
        handleCommand( action, (Object) null );
        return;
      }

      if( !canvas.optionGroupB.isSelected( 0 ) ) {
        commandAction( ( RecordStore2.selectedAnswer == ( selector.getPosition() + 1 ) ? canvas.moreCommand :
                          canvas.editCommand ), d );
        return;
      }
      Form statForm = new Form( LangResources.uiLabels[ 43 ] );
      statForm.append( LangResources.xmsnLabels[ 15 ] );
      statForm.addCommand( RecordStore2.selectedAnswer == ( selector.getPosition() + 1 )
                        ? canvas.moreCommand : canvas.editCommand );

      statForm.setCommandListener( this );
      AppHost.getDisplay().setCurrent( statForm );
    } else if( cmd == canvas.saveCommand ) {
      String account = new StringBuffer().append( canvas.inputField.getString().trim() )
                                            .append( canvas.formTitle.trim() )
                                            .toString();

      // Check the account before looking it up
      if( !isValidEmail( account ) ) {
        errorTitle = LangResources.uiLabels[ 25 ];
        alertText  = LangResources.uiLabels[ 86 ];
        alertTitle = account;
        handleCommand( 22, (Object) null );
        AppHost.getDisplay().setCurrent( canvas );
        return;
      }
      errorCode = 6;
      showErrorDialog( 26, 190, 600, (byte) 2 );
      cannedStore.expandMarkup( account );

      return;
    } else if ( cmd == canvas.editCommand ) {
      String eRegistrationAccount0 = new StringBuffer().append( canvas.inputField.getString().trim() )
          .append( canvas.formTitle.trim() ).toString();
      String eMail = canvas.secondaryInput.getString();
      choice = (byte) canvas.optionGroupD.getSelectedIndex();

      cannedItems[ selected_canned ][ 0 ] = eRegistrationAccount0;
      cannedItems[ selected_canned ][ 1 ] = eMail;
      cannedItems[ selected_canned ][ 5 ] = String.valueOf( choice );

      byte flag = (byte) ( canvas.optionGroupB.isSelected( 0 ) ? 1 : 0 );

      settings.writeEntry( (byte) 1,
              selected_canned,
              flag,
              eRegistrationAccount0,
              eMail, (byte) 0, altMode, choice ); // Write entry
      cannedItems[ selected_canned ][ 2 ] = new StringBuffer().append( "" ).append( flag ).toString();

      if( cr_clear ) {
        AppHost.getDisplay().setCurrent( canvas );

        canvas.inputField      = null;
        canvas.secondaryInput       = null;
        canvas.optionGroup          = null;
        canvas.optionGroupB         = null;
        canvas.infoItem             = null;
        canvas.statusItem           = null;

        if( canvas.form != null ) canvas.form.deleteAll();

        canvas.form              = null;

        System.gc();

        AppHost.getDisplay().setCurrent( canvas );
        switched = true;
        editedItem = true;

        processAction( 196, 0 );

        cr_clear = false;
      } else {
        editedItem = false;
        handleCommand( 31, (Object) null );

        AppHost.getDisplay().setCurrent( canvas );

        canvas.inputField      = null;
        canvas.secondaryInput       = null;
        canvas.optionGroup          = null;
        canvas.optionGroupB         = null;
        canvas.infoItem             = null;
        canvas.statusItem           = null;

        if( canvas.form != null ) canvas.form.deleteAll();

        canvas.form              = null;
        System.gc();

        AppHost.getDisplay().setCurrent( canvas );
      }
      System.gc();

      return;
    } else if ( cmd == canvas.closeCommand ) {

      handleCommand( action, (Object) canvas.getTitle() );

      AppHost.getDisplay().setCurrent( canvas );

      System.gc();
      return;
    } else if ( cmd == canvas.deleteCommand ) {
      String eRegistrationAccount0 = canvas.inputField.getString().trim();

      if( !isValidEmail( eRegistrationAccount0 ) ) {
        errorTitle = LangResources.uiLabels[ 25 ];
        alertText  = LangResources.uiLabels[ 86 ];
        alertTitle = eRegistrationAccount0;
        handleCommand( 22, (Object) null );
        AppHost.getDisplay().setCurrent( canvas );
        return;
      }

      String eMail = canvas.secondaryInput.getString();

      if( eMail != null && eMail.length() != 0 ) {
        boolean insert = true;
        Vector filterred_list = findEntriesIgnoreCase( eRegistrationAccount0 );

        int index = 0;
        while( index < filterred_list.size() ) {
          Message ic = (Message) filterred_list.elementAt( index );
          Contact[] cnt;

          if ( ( cnt = session2.getContactsFor( ic ) ) != null && cnt.length > 1 ) {
            index++;
            continue;
          }

          insert = false;
          for( int k = 0; k < contacts2.length; k++ ) {
            if( ic == contacts2[ k ] ) {
              activeContact = k;
              break;
            }
          }

          ic.setSelected( false );
          handleCommand( 20,
                         (Object) expandMarkup(
                             formatNamesInBrackets(
                                 session2.getContactsFor(
                                     contacts2[ activeContact ] ) ) ) );
          break;
        }

        if( insert ) {

          if( Runtime.getRuntime().freeMemory() < 10240L ) {

            alertText  = null;
            alertTitle = LangResources.uiLabels[ 26 ];

            handleCommand( 22, (Object) null );
            return;
          }

          activeContact = allocateSlot();

          if( activeContact < 0 ) {
            alertText  = LangResources.uiLabels[ 184 ];
            alertTitle = LangResources.uiLabels[ 26 ];

            handleCommand( 22, (Object) null );
            return;
          }
          try {
            contacts2[ activeContact ] = session2.createMessage( eRegistrationAccount0 );
            if( contacts2[ activeContact ] == null ) {
              contactFlags[ activeContact ] = 0;
              alertText  = LangResources.uiLabels[ 27 ];
              alertTitle = LangResources.uiLabels[ 28 ];
              handleCommand( 22, (Object) null );
              return;
            }
          } catch( Exception e ){
            contactFlags[ activeContact ] = 0;
            alertText  = LangResources.uiLabels[ 27 ];
            alertTitle = LangResources.uiLabels[ 28 ];
            handleCommand( 22, (Object) null );
            return;
          }

          canvas.setMenuMode( 0, LangResources.uiLabels[ 29 ] );
          canvas.setTitle( "", LangResources.uiLabels[ 30 ] );
          canvas.clearKeys();
          canvas.repaint();
          canvas.serviceRepaints();

          handleCommand( 20,
                         (Object) formatNamesInBrackets(
                             session2.getContactsFor( contacts2[ activeContact ] ) ) );
        } // insert

        String text = canvas.secondaryInput.getString();

        if( text != null && text.length() != 0 ) {
          int result;

          if( ( result = session2.sendText( contacts2[ activeContact ], text ) ) != 0 ) {
            AppHost.getDisplay().setCurrent( canvas );
            return;
          }

          chatList.clear();
          canvas.addKey( '^', (byte) 4 );
          String[] lines;
          String[] wrapped = AppHost.splitLines( text );
          lines = new String[ wrapped.length + 1 ];
          // The first line is the sender header
          lines[0] = new StringBuffer().append( (char) 0x01 )
              .append( AppHost.truncateWithSuffix( cannedStore.loadLabels(), AppHost.smallFont,
                                                   LangResources.uiLabels[ 24 ], charlen, true ) ).toString();
          for( int i = 0; i < wrapped.length; ++i ) lines[ i + 1 ] = wrapped[ i ];
          appendEntries( lines, activeContact );

          if( dirtyFlags[ activeContact ] ) {
            String[] items = new String[ answerVectors[ activeContact ].size() ];
            answerVectors[ activeContact ].copyInto( items );
            chatList.setItems( items, RecordStore2.encoding == 1 );
            dirtyFlags[ activeContact ] = false;
          } else {
            String[] items = new String[ historyLists[ activeContact ].size() ];
            historyLists[ activeContact ].copyInto( items );
            chatList.addItems( items, RecordStore2.encoding == 1 );
          }

          AppHost.getDisplay().setCurrent( canvas );
          return;
        }
        return;
      }
      return;
    } else if ( cmd == canvas.prevCommand ) {

      AppHost.getDisplay().setCurrent( canvas );
      firstPrompt = false;
      processAction( AppHost.combineCode( '\u00c4', (byte) 0 ), 0 );
      System.gc();
      return;
    } else if (cmd == canvas.nextCommand) {

      cannedItem = 0;
      handleCommand( returnAction, (Object) null );
      AppHost.getDisplay().setCurrent( canvas );
      settings.writeSettings(
        (byte) RecordStore2.fontSize,
        (byte) RecordStore2.colorScheme,
        (byte) RecordStore2.soundOn,
        (byte) RecordStore2.vibrate,
        (byte) RecordStore2.notify,
        (byte) RecordStore2.selectedAnswer,
        (byte) RecordStore2.alertMode,
        (byte) RecordStore2.encoding,
        (byte) RecordStore2.timeoutMode,
        AppHost.isOldVersion() ? (int) (byte) RecordStore2.timeoutValue :
                                         RecordStore2.timeoutValue
      );

      System.gc();
      return;
    } else if ( cmd == canvas.moreCommand && RecordStore2.selectedAnswer != 0 ) {
      // Giving a warning
      Form statForm = new Form( LangResources.uiLabels[ 43 ] );
      statForm.append( LangResources.errorMessages[ 57 ] );
      statForm.addCommand( canvas.editCommand );
      statForm.setCommandListener( this );

      AppHost.getDisplay().setCurrent( statForm );
      editedItem = true;
    }
  }

}
