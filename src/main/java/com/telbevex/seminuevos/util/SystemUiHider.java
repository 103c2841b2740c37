package com.telbevex.seminuevos.util;

/**
 * Hides and shows the system UI of a full-screen activity. Inicio keeps a field of this type and
 * calls none of its members, so nothing is hidden.
 */
public abstract class SystemUiHider {
}
