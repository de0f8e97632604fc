/**
 * Searches Xiangqi positions on a 16-by-16 mailbox board and plays the chosen move back through
 * ChessBoard. searchPosition copies the caller's board and piece arrays, then runs iterative
 * deepening: each iteration calls the recursive alphaBeta, which generates moves into a per-depth
 * Ranking list, makes each one on the shared board, pieceSquares and redToMove fields, recurses
 * and unmakes it. buildMoveTables must fill the target tables before any search, since neither
 * constructor fills them. A clock check inside alphaBeta can end an iteration early, and the root
 * move of the last completed iteration is kept in rootBest. evaluate supplies leaf scores from
 * BoardTables piece-square values.
 */
public final class XiangqiSearch {
   private GameScreen screen;
   private ChessBoard chessBoard;
   /**
    * Mailbox of 256 cells indexed by square; each holds the index of the piece on it, or 14 when
    * empty. Playable files run from column 3 to 11 and ranks from row 3 to 12, which the slider
    * loops in alphaBeta rely on.
    */
   private int[] board;
   /**
    * Square of each piece index, or 14 once captured. Pieces use indices 16 to 47; slot 14
    * receives the writes made when an empty square's contents are moved during make and unmake, so
    * it holds no piece.
    */
   private int[] pieceSquares;
   /**
    * Flipped on every make and unmake in alphaBeta; selects which piece group moves and the sign
    * of the leaf score.
    */
   private boolean redToMove;
   private int maxDepth;
   /**
    * Per-square target lists, each ended by a 0 entry, so square 0 can never be a real target.
    * Widths allow 4 targets plus the terminator here, 8 for horses and 3 for soldiers.
    */
   private short[][] kingTargets;
   private short[][] advisorTargets;
   private short[][] elephantTargets;
   /**
    * elephantEyes[from][n] is the square that must be empty for elephantTargets[from][n] to be
    * reachable; horseLegs pairs with horseTargets the same way.
    */
   private short[][] elephantEyes;
   private short[][] horseTargets;
   private short[][] horseLegs;
   /**
    * Indexed by side (0 or 1), then by square; side 0 steps toward lower square numbers.
    */
   private short[][][] soldierTargets;
   /**
    * Only set during the search, from historyScores bits; getRepetitionFlags exposes them.
    */
   private boolean[] repetitionFlags;
   /**
    * Indexed by from square and to square; cleared before each iteration of depth 2 or more.
    */
   private short[][] historyScores = new short[256][256];
   /**
    * One list per remaining depth, reused by every node at that depth, so depths must stay below
    * 15.
    */
   private Ranking[] moveLists;
   private int redScore;
   private int blackScore;
   /**
    * Eight times the red total minus the black total, as computed by evaluate.
    */
   private int score;
   /**
    * Points at a Move held inside the root list; set whenever a root move raises alpha.
    */
   private Move bestMove;
   private boolean running;
   /**
    * Milliseconds allowed for one searchPosition call.
    */
   private long timeLimit;
   private int currentDepth;
   /**
    * Cleared by alphaBeta on timeout; searchPosition then discards the unfinished iteration.
    */
   private boolean searchActive;
   /**
    * Holds the start time during the search and the elapsed milliseconds afterwards.
    */
   private long startTime;
   private Move rootBest;
   /**
    * True when the last completed iteration returned -40000, meaning no root move scored above the
    * initial alpha.
    */
   private boolean noEscape;

   /**
    * Recomputes both totals from scratch over pieces 16 to 47, skipping captured ones (square 14).
    * Types 0 to 6 add to redScore and types 7 to 13 to blackScore. Black squares are mirrored as
    * 254 minus the square, so one BoardTables row serves both sides; some types share a row, such
    * as 0 and 6 with row 0.
    */
   private void evaluate() {
      this.redScore = 0;
      this.blackScore = 0;

      for(int red = 16; red < 48; ++red) {
         if(this.pieceSquares[red] != 14) {
            switch(BoardTables.pieceTypes[red]) {
            case 0:
            case 6:
               this.redScore += BoardTables.pieceValues[0][this.pieceSquares[red]];
               break;
            case 1:
               this.redScore += BoardTables.pieceValues[3][this.pieceSquares[red]];
               break;
            case 2:
               this.redScore += BoardTables.pieceValues[2][this.pieceSquares[red]];
               break;
            case 3:
            case 4:
               this.redScore += BoardTables.pieceValues[1][this.pieceSquares[red]];
               break;
            case 5:
               this.redScore += BoardTables.pieceValues[4][this.pieceSquares[red]];
               break;
            case 7:
            case 13:
               this.blackScore += BoardTables.pieceValues[0][254 - this.pieceSquares[red]];
               break;
            case 8:
               this.blackScore += BoardTables.pieceValues[3][254 - this.pieceSquares[red]];
               break;
            case 9:
               this.blackScore += BoardTables.pieceValues[2][254 - this.pieceSquares[red]];
               break;
            case 10:
            case 11:
               this.blackScore += BoardTables.pieceValues[1][254 - this.pieceSquares[red]];
               break;
            case 12:
               this.blackScore += BoardTables.pieceValues[4][254 - this.pieceSquares[red]];
            }
         }
      }

      // Shift binds looser than minus, so the difference is multiplied by 8: a redScore of 500 and
      // a blackScore of 480 give 160.
      this.score = this.redScore - this.blackScore << 3;
   }

   /**
    * Fills every target table for all 256 squares and must run once before searchPosition, because
    * the constructors leave the tables zeroed, and a zero entry ends each list at once. Each list
    * is packed so valid targets come first, followed by the 0 terminator that the move loops in
    * alphaBeta stop on.
    */
   public final void buildMoveTables() {
      for(int from = 0; from < 256; ++from) {
         if(BoardTables.palaceSquares[from]) {
            int count = 0;

            int i;
            int to;
            for(i = 0; i < 4; ++i) {
               to = from + BoardTables.kingOffsets[i];
               if(BoardTables.palaceSquares[to]) {
                  this.kingTargets[from][count] = (short)to;
                  ++count;
               }
            }

            // Terminator; with four king targets it takes the fifth slot.
            this.kingTargets[from][count] = 0;
            count = 0;

            for(i = 0; i < 4; ++i) {
               to = from + BoardTables.advisorOffsets[i];
               if(BoardTables.palaceSquares[to]) {
                  this.advisorTargets[from][count] = (short)to;
                  ++count;
               }
            }

            this.advisorTargets[from][count] = 0;
         } else {
            // Squares outside palaceSquares get empty lists.
            this.kingTargets[from][0] = 0;
            this.advisorTargets[from][0] = 0;
         }

         if(BoardTables.boardSquares[from]) {
            int count = 0;

            int i;
            int to;
            int leg;
            for(i = 0; i < 4; ++i) {
               to = from + BoardTables.elephantOffsets[i];
               // Bit 7 of a square index splits the board into two halves, and requiring from and
               // to to share it keeps elephants on their own half. From 83 with offset 34, the
               // target 117 shares the bit and the eye is the midpoint, 100.
               if(BoardTables.boardSquares[to] && ((from ^ to) & 128) == 0) {
                  this.elephantTargets[from][count] = (short)to;
                  leg = from + to >> 1;
                  this.elephantEyes[from][count] = (short)leg;
                  ++count;
               }
            }

            this.elephantTargets[from][count] = 0;
            count = 0;

            for(i = 0; i < 8; ++i) {
               to = from + BoardTables.horseOffsets[i];
               if(BoardTables.boardSquares[to]) {
                  this.horseTargets[from][count] = (short)to;
                  // to - from can be negative, so adding 256 shifts it into a valid lookup index.
                  leg = from + BoardTables.horseLegLookup[to - from + 256];
                  this.horseLegs[from][count] = (short)leg;
                  ++count;
               }
            }

            this.horseTargets[from][count] = 0;

            // soldier targets for each side: one rank forward, plus sideways steps on one half of the board
            for(int side = 0; side < 2; ++side) {
               count = 0;
               int target;
               if(side != 0) {
                  // Side 1 moves forward by +16, one row down in index terms; side 0 moves by -16.
                  target = from + 16;
               } else {
                  target = from - 16;
               }

               if(BoardTables.boardSquares[target]) {
                  this.soldierTargets[side][from][count] = (short)target;
                  ++count;
               }

               // Sideways steps exist only on one half per side: for side 1 when bit 7 of from is
               // set, for side 0 when it is clear. That gives at most three targets plus the
               // terminator, matching the width of 4.
               if(side != 0?(from & 128) != 0:(from & 128) == 0) {
                  for(int step = -1; step <= 1; step += 2) {
                     int sideways = from + step;
                     if(BoardTables.boardSquares[sideways]) {
                        this.soldierTargets[side][from][count] = (short)sideways;
                        ++count;
                     }
                  }
               }

               this.soldierTargets[side][from][count] = 0;
            }
         }
      }

   }

   /**
    * Leaves screen, chessBoard, move lists and rootBest unset. Only the two-argument constructor
    * prepares them for searchPosition.
    */
   public XiangqiSearch() {
      this.board = new int[256];
      this.pieceSquares = new int[48];
      this.kingTargets = new short[256][5];
      this.advisorTargets = new short[256][5];
      this.elephantTargets = new short[256][5];
      this.elephantEyes = new short[256][5];
      this.horseTargets = new short[256][9];
      this.horseLegs = new short[256][9];
      this.soldierTargets = new short[2][256][4];
      this.repetitionFlags = new boolean[3];
      this.moveLists = new Ranking[15];
      this.score = 0;
      this.bestMove = new Move();
      this.running = false;
   }

   /**
    * Builds the same arrays as the no-argument constructor, plus screen and chessBoard, which
    * searchPosition calls, and one Ranking per depth.
    */
   public XiangqiSearch(GameScreen screen, ChessBoard chessBoard) {
      this.board = new int[256];
      this.pieceSquares = new int[48];
      this.kingTargets = new short[256][5];
      this.advisorTargets = new short[256][5];
      this.elephantTargets = new short[256][5];
      this.elephantEyes = new short[256][5];
      this.horseTargets = new short[256][9];
      this.horseLegs = new short[256][9];
      this.soldierTargets = new short[2][256][4];
      this.repetitionFlags = new boolean[3];
      this.moveLists = new Ranking[15];
      this.score = 0;
      this.bestMove = new Move();
      this.running = false;
      this.screen = screen;
      this.chessBoard = chessBoard;

      // All 15 lists must exist, because alphaBeta indexes moveLists by depth and release walks
      // every entry.
      for(int i = 0; i < 15; ++i) {
         this.moveLists[i] = new Ranking(this);
         this.moveLists[i].count = 0;
      }

      this.rootBest = new Move();
   }

   /**
    * Drops the references to all arrays and lists, so any later search call throws
    * NullPointerException. Every moveLists entry must exist, which only the two-argument
    * constructor provides.
    */
   public final void release() {
      this.board = null;
      this.pieceSquares = null;
      this.kingTargets = null;
      this.advisorTargets = null;
      this.elephantTargets = null;
      this.elephantEyes = null;
      this.horseTargets = null;
      this.horseLegs = null;
      this.soldierTargets = null;
      this.repetitionFlags = null;
      this.historyScores = null;
      this.bestMove = null;

      for(int i = 0; i < 15; ++i) {
         Ranking list = this.moveLists[i];
         for(int j = 0; j < list.items.length; ++j) {
            list.items[j] = null;
         }

         list.keys = null;
         this.moveLists[i] = null;
      }

      this.rootBest = null;
   }

   public final boolean isRunning() {
      return this.running;
   }

   private synchronized void setRunning(boolean bool) {
      this.running = bool;
   }

   /**
    * Copies the first 256 entries of bd and the first 48 of pcs, so both arrays must be at least
    * that long, and the search works only on the copies. The while body runs once, because it ends
    * by clearing running.
    */
   public final void searchPosition(boolean isRed, int[] bd, int[] pcs) {
      // Resets counts left behind by cut-off nodes of the previous call.
      for(int i = 0; i < 15; ++i) {
         this.moveLists[i].count = 0;
      }

      for(int n = 0; n < 256; ++n) {
         this.board[n] = bd[n];
      }

      for(int n = 0; n < 48; ++n) {
         this.pieceSquares[n] = pcs[n];
      }

      this.redToMove = isRed;
      this.evaluate();
      // The time budget in milliseconds and the depth both grow with getSearchLevel(): a value of 2
      // gives 30000 ms and depth 5. Depth indexes moveLists, so getSearchLevel() + 3 must stay at
      // or below 14.
      this.timeLimit = (this.chessBoard.getSearchLevel() + 4) * 5000;
      this.maxDepth = this.chessBoard.getSearchLevel() + 3;
      this.startTime = System.currentTimeMillis();
      this.setRunning(true);

      while(this.running) {
         // Called on every call, before the search begins.
         this.screen.endTurn();

         // iterative deepening up to the configured depth
         for(this.currentDepth = 1; this.currentDepth <= this.maxDepth; ++this.currentDepth) {
            this.searchActive = true;
            // Depth 1 starts with whatever history and flags the previous call left.
            if(this.currentDepth >= 2) {
               for(int i = 0; i < 256; ++i) {
                  for(int j = 0; j < 256; ++j) {
                     this.historyScores[i][j] = 0;
                  }
               }

               for(int i = 0; i < 3; ++i) {
                  this.repetitionFlags[i] = false;
               }
            }

            // Full window of -40000 to 40000; -40000 also serves as the timeout value and the
            // lost-king value.
            int result = this.alphaBeta(this.currentDepth, -40000, 40000);
            // A timed-out iteration breaks before rootBest is copied, so the move from the last
            // completed depth is the one played.
            if(!this.searchActive) {
               break;
            }

            // Copies the coordinates, so rootBest does not depend on the Move object that bestMove
            // references.
            this.rootBest.from = this.bestMove.from;
            this.rootBest.to = this.bestMove.to;
            // At the root, -40000 comes back when the move list is empty or no move scored above
            // -40000, because alpha rises only on a strictly greater value.
            if(result == -40000 && this.searchActive) {
               this.noEscape = true;
            } else {
               this.noEscape = false;
            }
         }

         // Reuses startTime to hold the elapsed milliseconds.
         this.startTime = System.currentTimeMillis() - this.startTime;
         if(!this.noEscape) {
            // Plays the coordinates from the last completed iteration on the real board.
            this.chessBoard.movePiece(this.rootBest.from, this.rootBest.to);
         } else {
            System.out.println("AI no way out, you win!");
            GameState.setState(3);
         }

         // The cleared rootBest means the next call starts from 0 and 0 until an iteration
         // completes.
         this.rootBest.from = 0;
         this.rootBest.to = 0;
         this.setRunning(false);
      }

   }

   /**
    * Returns a score for the side named by redToMove and uses the shared board as scratch space;
    * each move is undone before the next one or the return, so the position is unchanged after the
    * call. The node's moves go into moveLists[depth], which the node rebuilds from empty.
    */
   private int alphaBeta(int depth, int alpha, int beta) {
      // Checked at every node. On timeout the returned -40000 has no meaning, and searchPosition
      // discards the iteration by testing searchActive.
      if(System.currentTimeMillis() - this.startTime > this.timeLimit) {
         this.searchActive = false;
         return -40000;
      } else {
         boolean kingTaken = false;
         // A missing king in slot 16 or 32 means the previous move captured it. The caller negates
         // this -40000 into +40000 for the side that captured.
         if(this.pieceSquares[32] == 14 || this.pieceSquares[16] == 14) {
            kingTaken = true;
         }

         if(kingTaken) {
            return -40000;
         } else {
            // the two kings face each other on an open file
            boolean facing = false;
            // The kings share a file when their squares differ by a multiple of 16. The scan then
            // requires every square between them, from slot 32's king toward slot 16's, to be
            // empty.
            if((this.pieceSquares[16] - this.pieceSquares[32]) % 16 == 0) {
               facing = true;

               for(int sq = this.pieceSquares[32] + 16; sq < this.pieceSquares[16]; sq += 16) {
                  if(this.board[sq] != 14) {
                     facing = false;
                     break;
                  }
               }
            }

            if(facing) {
               // The caller negates this into -40000 for the side that just moved, so a move that
               // leaves the kings facing scores as a loss.
               return 40000;
            } else if(depth == 0) {
               this.evaluate();
               // score is red minus black, times 8; it is returned as is when redToMove is false
               // and negated when it is true.
               return !this.redToMove?this.score:-this.score;
            } else {
               // Empties this depth's list, because an earlier node at the same depth may have
               // stopped early and left entries.
               this.moveLists[depth].count = 0;
               int allyBase;
               int sq;
               // allyBase selects the moving group: slots 16 to 31 when redToMove is false, 32 to
               // 47 when it is true. Slot 0 of each group is the king checked above.
               if(!this.redToMove) {
                  allyBase = 16;
               } else {
                  allyBase = 32;
               }

               // non-capturing moves
               if((sq = this.pieceSquares[allyBase]) != 14) {
                  for(int n = 0; n < 4; ++n) {
                     short target;
                     if((target = this.kingTargets[sq][n]) == 0) {
                        break;
                     }

                     int cap = this.board[target];
                     if(cap == 14) {
                        this.moveLists[depth].add(sq, target, cap, depth);
                     }
                  }
               }

               int piece;
               int n;
               int cap;
               for(piece = 1; piece <= 2; ++piece) {
                  if((sq = this.pieceSquares[allyBase + piece]) != 14) {
                     for(n = 0; n < 4; ++n) {
                        short to;
                        if((to = this.advisorTargets[sq][n]) == 0) {
                           break;
                        }

                        cap = this.board[to];
                        if(cap == 14) {
                           this.moveLists[depth].add(sq, to, cap, depth);
                        }
                     }
                  }
               }

               int eye;
               int target;
               for(piece = 3; piece <= 4; ++piece) {
                  sq = this.pieceSquares[allyBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 4; ++n) {
                        if((target = this.elephantTargets[sq][n]) == 0) {
                           break;
                        }

                        eye = this.elephantEyes[sq][n];
                        if(this.board[eye] == 14) {
                           cap = this.board[target];
                           if(cap == 14) {
                              this.moveLists[depth].add(sq, target, cap, depth);
                           }
                        }
                     }
                  }
               }

               for(piece = 11; piece <= 15; ++piece) {
                  sq = this.pieceSquares[allyBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 4; ++n) {
                        // Side 0 when redToMove is false, side 1 when it is true.
                        if((target = this.soldierTargets[!this.redToMove?0:1][sq][n]) == 0) {
                           break;
                        }

                        cap = this.board[target];
                        if(cap == 14) {
                           this.moveLists[depth].add(sq, target, cap, depth);
                        }
                     }
                  }
               }

               int step;
               int occupant;
               // Slots 7 to 10 all slide quietly along file and rank up to the first occupied
               // square; they differ only in how they capture.
               for(piece = 7; piece <= 10; ++piece) {
                  sq = this.pieceSquares[allyBase + piece];
                  if(sq != 14) {
                     // file counts 0 to 8 from column 3 and rank counts 0 to 9 from row 3. Square
                     // 147 (row 9, column 3) gives file 0 and rank 6, so the rightward scan covers
                     // steps 1 to 8 and never leaves the playable area.
                     int file = sq % 16 - 3;
                     int rank = (sq - 48) / 16;

                     for(step = file + 1; step <= 8; ++step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant != 14) {
                           break;
                        }

                        this.moveLists[depth].add(sq, target, occupant, depth);
                     }

                     for(step = file - 1; step >= 0; --step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant != 14) {
                           break;
                        }

                        this.moveLists[depth].add(sq, target, occupant, depth);
                     }

                     for(step = rank + 1; step <= 9; ++step) {
                        // Shift binds looser than minus, so reaching rank step adds (step - rank)
                        // * 16.
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant != 14) {
                           break;
                        }

                        this.moveLists[depth].add(sq, target, occupant, depth);
                     }

                     for(step = rank - 1; step >= 0; --step) {
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant != 14) {
                           break;
                        }

                        this.moveLists[depth].add(sq, target, occupant, depth);
                     }
                  }
               }

               for(piece = 5; piece <= 6; ++piece) {
                  sq = this.pieceSquares[allyBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 8; ++n) {
                        if((target = this.horseTargets[sq][n]) == 0) {
                           break;
                        }

                        eye = this.horseLegs[sq][n];
                        if(this.board[eye] == 14) {
                           cap = this.board[target];
                           if(cap == 14) {
                              this.moveLists[depth].add(sq, target, cap, depth);
                           }
                        }
                     }
                  }
               }

               // captures of pieces not belonging to the side to move
               int sideBase;
               // Same value as allyBase; the captures below require (cap & sideBase) == 0.
               if(!this.redToMove) {
                  sideBase = 16;
               } else {
                  sideBase = 32;
               }

               if((sq = this.pieceSquares[sideBase]) != 14) {
                  for(n = 0; n < 4; ++n) {
                     short to;
                     if((to = this.kingTargets[sq][n]) == 0) {
                        break;
                     }

                     cap = this.board[to];
                     // Slots 16 to 31 have bit 16 set and slots 32 to 47 have bit 32 set, so this
                     // test picks the other group. With sideBase 16, piece 35 gives 0 and may be
                     // captured, while piece 20 gives 16 and is skipped.
                     if(cap != 14 && (cap & sideBase) == 0) {
                        this.moveLists[depth].add(sq, to, cap, depth);
                     }
                  }
               }

               for(piece = 1; piece <= 2; ++piece) {
                  if((sq = this.pieceSquares[sideBase + piece]) != 14) {
                     for(n = 0; n < 4; ++n) {
                        short to;
                        if((to = this.advisorTargets[sq][n]) == 0) {
                           break;
                        }

                        cap = this.board[to];
                        if(cap != 14 && (cap & sideBase) == 0) {
                           this.moveLists[depth].add(sq, to, cap, depth);
                        }
                     }
                  }
               }

               for(piece = 3; piece <= 4; ++piece) {
                  sq = this.pieceSquares[sideBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 4; ++n) {
                        if((target = this.elephantTargets[sq][n]) == 0) {
                           break;
                        }

                        eye = this.elephantEyes[sq][n];
                        if(this.board[eye] == 14) {
                           cap = this.board[target];
                           if(cap != 14 && (cap & sideBase) == 0) {
                              this.moveLists[depth].add(sq, target, cap, depth);
                           }
                        }
                     }
                  }
               }

               for(piece = 11; piece <= 15; ++piece) {
                  sq = this.pieceSquares[sideBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 4; ++n) {
                        if((target = this.soldierTargets[!this.redToMove?0:1][sq][n]) == 0) {
                           break;
                        }

                        cap = this.board[target];
                        if(cap != 14 && (cap & sideBase) == 0) {
                           this.moveLists[depth].add(sq, target, cap, depth);
                        }
                     }
                  }
               }

               // Slots 7 and 8 capture the first piece met in each direction. Empty squares are
               // skipped, and the scan stops at the first occupied square whether or not it can be
               // taken.
               for(piece = 7; piece <= 8; ++piece) {
                  sq = this.pieceSquares[sideBase + piece];
                  if(sq != 14) {
                     int file = sq % 16 - 3;
                     int rank = (sq - 48) / 16;

                     for(step = file + 1; step <= 8; ++step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant == 14) {
                           continue;
                        }

                        if((occupant & sideBase) == 0) {
                           this.moveLists[depth].add(sq, target, occupant, depth);
                        }
                        break;
                     }

                     for(step = file - 1; step >= 0; --step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant == 14) {
                           continue;
                        }

                        if((occupant & sideBase) == 0) {
                           this.moveLists[depth].add(sq, target, occupant, depth);
                        }
                        break;
                     }

                     for(step = rank + 1; step <= 9; ++step) {
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant == 14) {
                           continue;
                        }

                        if((occupant & sideBase) == 0) {
                           this.moveLists[depth].add(sq, target, occupant, depth);
                        }
                        break;
                     }

                     for(step = rank - 1; step >= 0; --step) {
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant != 14) {
                           if((occupant & sideBase) == 0) {
                              this.moveLists[depth].add(sq, target, occupant, depth);
                           }
                           break;
                        }
                     }
                  }
               }

               // cannons capture by jumping over exactly one screen piece
               for(piece = 9; piece <= 10; ++piece) {
                  sq = this.pieceSquares[sideBase + piece];
                  if(sq != 14) {
                     // The first occupied square in a direction only sets this screen flag; the
                     // next occupied square ends the scan and is added if it belongs to the other
                     // group.
                     boolean screenRight = false;
                     int file = sq % 16 - 3;
                     int rank = (sq - 48) / 16;

                     for(step = file + 1; step <= 8; ++step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant != 14) {
                           if(screenRight) {
                              if((occupant & sideBase) == 0) {
                                 this.moveLists[depth].add(sq, target, occupant, depth);
                              }
                              break;
                           }

                           screenRight = true;
                        }
                     }

                     boolean screenLeft = false;

                     for(step = file - 1; step >= 0; --step) {
                        target = sq + step - file;
                        occupant = this.board[target];
                        if(occupant != 14) {
                           if(screenLeft) {
                              if((occupant & sideBase) == 0) {
                                 this.moveLists[depth].add(sq, target, occupant, depth);
                              }
                              break;
                           }

                           screenLeft = true;
                        }
                     }

                     boolean screenDown = false;

                     for(step = rank + 1; step <= 9; ++step) {
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant != 14) {
                           if(screenDown) {
                              if((occupant & sideBase) == 0) {
                                 this.moveLists[depth].add(sq, target, occupant, depth);
                              }
                              break;
                           }

                           screenDown = true;
                        }
                     }

                     boolean screenUp = false;

                     for(step = rank - 1; step >= 0; --step) {
                        target = sq + (step - rank << 4);
                        occupant = this.board[target];
                        if(occupant != 14) {
                           if(screenUp) {
                              if((occupant & sideBase) == 0) {
                                 this.moveLists[depth].add(sq, target, occupant, depth);
                              }
                              break;
                           }

                           screenUp = true;
                        }
                     }
                  }
               }

               for(piece = 5; piece <= 6; ++piece) {
                  sq = this.pieceSquares[sideBase + piece];
                  if(sq != 14) {
                     for(n = 0; n < 8; ++n) {
                        if((target = this.horseTargets[sq][n]) == 0) {
                           break;
                        }

                        eye = this.horseLegs[sq][n];
                        if(this.board[eye] == 14) {
                           cap = this.board[target];
                           if(cap != 14 && (cap & sideBase) == 0) {
                              this.moveLists[depth].add(sq, target, cap, depth);
                           }
                        }
                     }
                  }
               }

               // Only the root list is sorted, using the keys stored during the previous
               // iteration; deeper nodes keep their generation order.
               if(depth == this.currentDepth) {
                  this.moveLists[depth].sortDescending();
               }

               boolean foundBetter = false;
               int value;

               do {
                  // A node with no moves left returns alpha unchanged, so a root with no moves
                  // yields -40000.
                  if(this.moveLists[depth].count == 0) {
                     return alpha;
                  }

                  Ranking list = this.moveLists[depth];
                  // Pops from the end of the list; count then also serves as this move's index for
                  // the stored key below.
                  list.count--;
                  Move move = list.items[list.count];
                  // Clears the captured piece first. If to is empty, board[to] is 14, and the
                  // write lands on the unused slot 14.
                  this.pieceSquares[this.board[move.to]] = 14;
                  this.pieceSquares[this.board[move.from]] = move.to;
                  this.board[move.to] = this.board[move.from];
                  this.board[move.from] = 14;
                  // Flips before recursing, so the child generates the other group's moves.
                  this.redToMove = !this.redToMove;
                  // once a better move is known, probe with a null window and re-search only if it may improve
                  if(!foundBetter || (value = -this.alphaBeta(depth - 1, -alpha - 1, -alpha)) > alpha && value < beta) {
                     // The full window always searches the first move, and searches again when the
                     // null-window probe lands strictly between alpha and beta.
                     value = -this.alphaBeta(depth - 1, -beta, -alpha);
                  }

                  // Unmakes in reverse order: board is restored before pieceSquares, because the
                  // piece indices are read back from the restored board.
                  this.board[move.from] = this.board[move.to];
                  this.board[move.to] = move.captured;
                  this.pieceSquares[this.board[move.to]] = move.to;
                  this.pieceSquares[this.board[move.from]] = move.from;
                  this.redToMove = !this.redToMove;
                  // Saves the child's value beside the move for the next iteration's sort; this is
                  // skipped at the final depth, after which no iteration follows.
                  if(depth == this.currentDepth && depth != this.maxDepth) {
                     Ranking ranked = this.moveLists[depth];
                     ranked.keys[ranked.count] = value;
                  }

                  if(depth == this.currentDepth && this.currentDepth >= 2) {
                     // 2 << depth - 2 means 2 shifted by depth - 2, so at depth 3 it tests the bit
                     // worth 4.
                     this.repetitionFlags[0] = (this.historyScores[move.from][move.to] & 2 << depth - 2) != 0;
                  }

                  if(depth == this.currentDepth - 1 && this.currentDepth >= 2) {
                     // At currentDepth 4 and depth 3 this tests the bit worth 16.
                     this.repetitionFlags[1] = (this.historyScores[move.from][move.to] & 2 << depth) != 0;
                  }

                  // The loop only continues while value stays below beta. With beta 100, any value
                  // of 100 or more ends this node.
                  if(value > alpha) {
                     alpha = value;
                     foundBetter = true;
                     if(depth == this.currentDepth) {
                        // Only root moves update bestMove, so it names the best root move found so
                        // far in this iteration.
                        this.bestMove = move;
                     }
                  }
               } while(value < beta);

               return alpha;
            }
         }
      }
   }

   /**
    * These static accessors give code in the same package read access to one instance's private
    * fields. The history array is returned itself, so writes through it change this search.
    */
   static int getCurrentDepth(XiangqiSearch x0) {
      return x0.currentDepth;
   }

   static boolean[] getRepetitionFlags(XiangqiSearch x0) {
      return x0.repetitionFlags;
   }

   static short[][] getHistoryScores(XiangqiSearch x0) {
      return x0.historyScores;
   }
}
