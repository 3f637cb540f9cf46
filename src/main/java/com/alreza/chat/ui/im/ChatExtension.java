package com.alreza.chat.ui.im;

/** Extra message rows a chat screen may add to its list; the chat screens of the app add none. */
public interface ChatExtension {
}
