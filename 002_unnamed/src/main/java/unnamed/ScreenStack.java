/*
 * Keeps the app's screens on a java.util.Stack and tracks the active one, with three states. In
 * STATE_NONE pushes add and activate normally; tryStart puts one app screen on top and enters
 * STATE_APP, after which ordinary pushes go beneath it, while a screen with id 110 goes on top and
 * switches to STATE_SPLASH, where pushes and activation are ignored. pop keeps the screen below
 * the top across removals while a state is active. activate pauses the old screen and resumes the
 * new one, and a tryStart arriving during that switch is deferred through pending. Every public
 * method except getCurrentId is synchronized.
 */
package unnamed;

import java.util.Stack;

public final class ScreenStack
{
    private static final int STATE_NONE = 0;
    private static final int STATE_APP = 1;
    private static final int STATE_SPLASH = 2;
    
    // Reference to active screen.
    public Screen current;

    // Screen stack.
    public Stack screens;
    
    /**
     * One of the STATE_ constants; push, tryStart, pop and activate branch on it.
     */
    private int state;
    
    /**
     * True only while activate runs; tryStart checks it to defer a start into pending.
     */
    private boolean switching;
    
    private Screen pending;
    
    public ScreenStack()
    {
        current = null;
        screens = new Stack();
        state = STATE_NONE;
        pending = null;
        switching = false;
    }
    
    // Pushes a screen and shows it (an overlay stays on top; see the states above).
    public final synchronized void push(Screen screen)
    {
        if(screen == null) {
            return;
        }
        
        int i;
        
        switch(this.state)
        {
            case STATE_NONE:
                addScreen(screen);
                activate(screen);
                break;
            
            case STATE_APP:
                if(screen.getId() == 110) {
                    addScreen(screen);
                    activate(screen);
                    this.state = STATE_SPLASH;
                } else {
                    // Inserted at size-1, just under the top screen, and only entered, not
                    // activated; an empty stack inserts at 0.
                    if((i = this.screens.size()-1) < 0) {
                        i = 0;
                    }
                    this.screens.insertElementAt(screen,i);
                    screen.onEnter();
                }
                break;
        
            case STATE_SPLASH:
                break;
        }
    }
    
    /**
     * Returns true when the request is taken, deferred ones included, and false when the current
     * state does not allow it.
     */
    public final synchronized boolean tryStart(Screen screen)
    {
        boolean flag = false;
        
        if(screen == null) {
            // A null screen ends the app state by popping and disposing the top screen; the
            // caller chooses whether the screen below is activated (refreshCurrent).
            if(this.state != STATE_APP) {
                return flag;
            }
            
            screen = (Screen)this.screens.pop();
            screen.onPause();
            screen.dispose();
            if(screen == this.current) {
                this.current = null;
            }
            this.state = STATE_NONE;
        } else {
            if(this.state != STATE_NONE) {
                return flag;
            }
            // A start requested while activate is switching is stored in pending; activate then
            // adds and shows it and sets STATE_APP.
            if(this.switching) {
                this.pending = screen;
                flag = true;
                return flag;
            }
            this.push(screen);
            this.state = STATE_APP;
        }
        flag = true;
        
        return flag;
    }
    
    /**
     * Activates the top screen; with force true only when the top's id differs from current's (0
     * when none). The stack must not be empty, since Stack.peek throws EmptyStackException.
     */
    public final synchronized void refreshCurrent(boolean force)
    {
        int idx = this.current == null ? 0 : this.current.getId();
        Screen top = (Screen)this.screens.peek();

        if(!force || top.getId() != idx) {
            activate(top);
        }
    }
    
    /**
     * Pushes and calls onEnter but does not activate the screen.
     */
    public final synchronized void addScreen(Screen screen)
    {
        this.screens.push(screen);
        screen.onEnter();
    }
    
    /**
     * Removes succCount screens and returns the last removed, or null when succCount exceeds the
     * stack size. In STATE_SPLASH the overlay is removed first and counts toward succCount. While
     * a state is active and more than one screen remains, the screen then on top is set aside and
     * pushed back afterwards: stack A,B,App in STATE_APP with pop(1) leaves A,App.
     */
    public final synchronized Screen pop(int succCount)
    {
        Screen top = null;
        int count = this.screens.size();
        
        if(succCount <= count) {
            Screen secondScreen = null;

            if(this.state > STATE_NONE) {
                if(this.state == STATE_SPLASH) {
                    top = (Screen)this.screens.pop();
                    top.onPause();
                    top.dispose();
                    if(top == this.current) {
                        this.current = null;
                    }
                    --count;
                    --succCount;
                }
                if(count > 1) {
                    secondScreen = (Screen)this.screens.pop();
                    --count;
                }
            }
            if(succCount > count) {
                succCount = count;
            }
            for(int i = 0 ; i < succCount ; i++) {
                // Only the active screen is paused; every removed screen is disposed.
                if( (top = (Screen)this.screens.pop()) == this.current) {
                    top.onPause();
                    current = null;
                }
                top.dispose();
            }
            if(secondScreen != null) {
                this.screens.push(secondScreen);
                if(this.state == STATE_SPLASH) {
                    this.state = STATE_APP;
                }
            } else {
                // With no set-aside screen the state falls back to STATE_NONE.
                this.state = STATE_NONE;
            }
        }
        return top;
    }
    
    // Invokes pop() and updates current display. 
    public final synchronized Screen popAndShow(int succCount)
    {
        Screen screen;
        
        if(((screen = this.pop(succCount)) != null) && (this.screens.size() > 0)) {
            this.activate((Screen)this.screens.peek());
        }
        return screen;
    }
    
    /**
     * Finds the topmost screen with the id and pops the dist screens above it; the found screen is
     * activated only when forceRefresh is set and the state is STATE_NONE. Returns whether the id
     * was found.
     */
    public final synchronized boolean popToId(int id, boolean forceRefresh)
    {
        Screen screen = null;
        int dist = 0;
        int count = this.screens.size();
        boolean flag = false;
        
        for(int i = count-1 ; i >= 0  ; i--) {
            Screen screen2;

            if((screen2 = (Screen)this.screens.elementAt(i)).getId() == id) {
                screen = screen2;
                break;
            }
            ++dist;
        }
        if((screen != null) && (dist > 0)) {
            this.pop(dist);
        }

        if((screen != null) && forceRefresh && this.state == STATE_NONE) {
            this.activate(screen);
        }

        if(screen != null) {
            flag = true;
        }
        
        return flag;
    }

    public final int getCurrentId()
    {
        return current == null ? -1 : current.getId();
    }
    
    public final synchronized void repaint()
    {
        if(this.current != null) {
            this.current.onRepaint();
        }
    }
    
    private void activate(Screen screen) {
    	// Ignored for null and while in STATE_SPLASH.
    	if(screen == null || this.state == STATE_SPLASH) {
    		return;
    	}
    	this.switching = true;
    	
    	if(this.current != null) {
    		this.current.onPause();
    	}
    	
    	this.current = screen;
    	this.current.onResume();
    	// A pending start from tryStart replaces the just-resumed screen at once: it is pushed and
    	// entered, the other screen paused again and the pending one resumed.
    	if(this.pending != null) {
    		this.state = STATE_APP;
    		this.addScreen(this.pending);
    		this.current.onPause();
    		this.current = this.pending;
    		this.current.onResume();
    		this.pending = null;
    	}
    	this.switching = false;
    }
}
