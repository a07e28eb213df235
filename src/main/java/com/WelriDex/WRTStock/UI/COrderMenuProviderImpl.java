package com.WelriDex.WRTStock.UI;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class COrderMenuProviderImpl
{
}
