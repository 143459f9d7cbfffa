package com.dalrofen.tinyapple;

class UnusedPlaceholder {}
