package com.zenvatra.idrf.sdce.impl.parser;

/**
 * Token literal values and constants.
 */
public interface ParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int spaces = 1;
  /** RegularExpression Id. */
  int newline = 2;
  /** RegularExpression Id. */
  int digits = 3;
  /** RegularExpression Id. */
  int letter = 4;
  /** RegularExpression Id. */
  int letters = 5;
  /** RegularExpression Id. */
  int letterOrDigit = 6;
  /** RegularExpression Id. */
  int lettersAndDigits = 7;
  /** RegularExpression Id. */
  int space = 8;
  /** RegularExpression Id. */
  int ident = 25;
  /** RegularExpression Id. */
  int number = 26;
  /** RegularExpression Id. */
  int string = 27;
  /** RegularExpression Id. */
  int uri = 28;
  /** RegularExpression Id. */
  int whiteSpace = 29;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<spaces>",
    "<newline>",
    "<digits>",
    "<letter>",
    "<letters>",
    "<letterOrDigit>",
    "<lettersAndDigits>",
    "<space>",
    "\"|\"",
    "\"&\"",
    "\"=>\"",
    "\":\"",
    "\"=\"",
    "\"(\"",
    "\")\"",
    "\"[\"",
    "\"]\"",
    "\",\"",
    "\"not\"",
    "\"let\"",
    "\"in\"",
    "\"namespace\"",
    "\"threshold\"",
    "\"of\"",
    "<ident>",
    "<number>",
    "<string>",
    "<uri>",
    "<whiteSpace>",
  };

}
