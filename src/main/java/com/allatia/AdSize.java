package com.allatia;

enum AdSize { Banner, Rectangle, Fullscreen }
